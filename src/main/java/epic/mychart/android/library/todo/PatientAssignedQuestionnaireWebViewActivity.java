package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.questionnaires.QuestionnairesAnswerWebViewFragmentManager;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Shows a questionnaire that was assigned to the current patient, as the organisation's
 * "questionnaire" web page, and lets the questionnaire screens know when it closes.
 */
public class PatientAssignedQuestionnaireWebViewActivity extends AppCompatActivity {
    private static final String EXTRA_ORGANIZATION_ID = ".todo.PatientAssignedQuestionnaireWebViewActivity#organizationID";
    private static final String EXTRA_QUESTIONNAIRE_ID = ".todo.PatientAssignedQuestionnaireWebViewActivity#questionnaireID";
    private static final String EXTRA_EVENT_CSN = ".todo.PatientAssignedQuestionnaireWebViewActivity#eventCSN";

    /**
     * @param eventCSN The CSN of the encounter the questionnaire belongs to, or null.
     */
    public static Intent makeIntent(Context context, String organizationID, String questionnaireID, String eventCSN) {
        Intent intent = new Intent(context, PatientAssignedQuestionnaireWebViewActivity.class);
        intent.putExtra(EXTRA_ORGANIZATION_ID, organizationID);
        intent.putExtra(EXTRA_QUESTIONNAIRE_ID, questionnaireID);
        intent.putExtra(EXTRA_EVENT_CSN, eventCSN);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment manager has put the web screen back already.
            return;
        }
        WebServer organization = SessionUtil.getCurrentOrganization();
        UserContext userContext = ContextProvider.get().getContext(organization, SessionUtil.getCurrentUser());
        String questionnaireID = getIntent().getStringExtra(EXTRA_QUESTIONNAIRE_ID);
        if (userContext == null || StringUtils.isNullOrWhiteSpace(questionnaireID)) {
            finish();
            return;
        }
        PatientContext patientContext = ContextProvider.get().getContext(organization, SessionUtil.getCurrentUser(), FeatureAccess.getCurrentPatient());

        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("questionnaireID", questionnaireID));
        String eventCSN = getIntent().getStringExtra(EXTRA_EVENT_CSN);
        if (!StringUtils.isNullOrWhiteSpace(eventCSN)) {
            parameters.add(new Parameter("eventCSN", eventCSN));
        }
        // A questionnaire of another organisation than the signed-in one is an external one.
        String organizationID = getIntent().getStringExtra(EXTRA_ORGANIZATION_ID);
        PEOrganizationInfo organizationInfo = new PEOrganizationInfo(organizationID, null, null, 0,
                !StringUtils.isNullOrWhiteSpace(organizationID) && !organizationID.equals(organization.getIdentifier()));

        MyChartWebArgs webArgs = new MyChartWebArgs(userContext, patientContext, "questionnaire", parameters, organizationInfo);
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(webArgs, new QuestionnairesAnswerWebViewFragmentManager(), null,
                MyChartWebViewFragment.ButtonStyle.CLOSE);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
