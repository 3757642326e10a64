package com.brivitra.patientengagement.education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows education for a patient or a visit: the page of one topic when a topic is given, else the
 * list of the titles assigned to them, whose rows open their topic here again.
 */
public class EducationActivity extends AppCompatActivity {
    private static final String EXTRA_PATIENT_CONTEXT = ".education.EducationActivity.EXTRA_PATIENT_CONTEXT";
    private static final String EXTRA_TOPIC_ID = ".education.EducationActivity.EXTRA_TOPIC_ID";
    private static final String EXTRA_TOPIC_TITLE = ".education.EducationActivity.EXTRA_TOPIC_TITLE";
    private static final String EXTRA_SUGGESTED_LINK_ID = ".education.EducationActivity.EXTRA_SUGGESTED_LINK_ID";
    private static final String EXTRA_ENGAGEMENT_ACTION = ".education.EducationActivity.EXTRA_ENGAGEMENT_ACTION";

    public static Intent makeIntent(Context context, PatientContext patientContext, String topicId, String topicTitle,
                                    String suggestedLinkId, String typeOfEngagementAction) {
        Intent intent = new Intent(context, EducationActivity.class);
        intent.putExtra(EXTRA_PATIENT_CONTEXT, patientContext);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_TOPIC_TITLE, topicTitle);
        intent.putExtra(EXTRA_SUGGESTED_LINK_ID, suggestedLinkId);
        intent.putExtra(EXTRA_ENGAGEMENT_ACTION, typeOfEngagementAction);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PatientContext patientContext = getIntent().getParcelableExtra(EXTRA_PATIENT_CONTEXT);
        String topicTitle = getIntent().getStringExtra(EXTRA_TOPIC_TITLE);
        if (!StringUtils.isNullOrWhiteSpace(topicTitle)) {
            setTitle(topicTitle);
        }
        if (savedInstanceState != null || patientContext == null) {
            return;
        }
        String topicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);
        Fragment fragment;
        if (StringUtils.isNullOrWhiteSpace(topicId)) {
            fragment = EducationTitlesFragment.newInstance(patientContext);
        } else {
            fragment = makeTopicFragment(patientContext, topicId);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private Fragment makeTopicFragment(PatientContext patientContext, String topicId) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("topicID", topicId));
        addParameter(parameters, "suggestedLinkID", getIntent().getStringExtra(EXTRA_SUGGESTED_LINK_ID));
        addParameter(parameters, "engagementAction", getIntent().getStringExtra(EXTRA_ENGAGEMENT_ACTION));
        UserContext userContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser());
        EncounterContext encounterContext = patientContext instanceof EncounterContext ? (EncounterContext) patientContext : null;
        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, encounterContext, "education", parameters);
        return MyChartWebViewFragment.newInstance(args, new MyChartWebViewFragmentManager(), getIntent().getStringExtra(EXTRA_TOPIC_TITLE),
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    private static void addParameter(List<Parameter> parameters, String name, String value) {
        if (!StringUtils.isNullOrWhiteSpace(value)) {
            parameters.add(new Parameter(name, value));
        }
    }
}
