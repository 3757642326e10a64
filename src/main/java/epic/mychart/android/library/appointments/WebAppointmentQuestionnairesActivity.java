/*
 * Web view screen for an appointment's questionnaires, built on the base web view activity's
 * hooks. createIntent packs the csn and organization into extras. readIntentExtras reads them
 * back, picks the web command and launches the page, or shows a server error when the csn is
 * blank. Completing the workflow sets an OK result, and a logout request first steps back through
 * the web history before logging out.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Webview activity for appointment questionnaires
 *
 */
public class WebAppointmentQuestionnairesActivity extends JavaScriptWebViewActivity
{
    //Intent parameters
    private static final String CSN_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey";

    /**
     * Returns null for a null context or a blank csn, so callers must check the result before
     * starting it. A null organization is still stored and is later replaced by a default.
     */
    public static Intent createIntent(Context context, String csn, OrganizationInfo organizationInfo)
    {
        // Validate that all parameters are not null or whitespace
        if (context == null || StringUtils.isNullOrWhiteSpace(csn))
            return null;

        Intent intent = new Intent(context, WebAppointmentQuestionnairesActivity.class);
        intent.putExtra(CSN_KEY, csn);
        intent.putExtra(ORG_KEY, organizationInfo);
        return intent;
    }

    @Override
    protected void loadWebContent()
    {
        // Set the title
        setTitle(title);
    }

    @Override
    protected void handleCompleteAndClose(Uri uri) {
        // The OK result is set before the base class handles the close, so it is in place when the
        // screen finishes.
        setResult(RESULT_OK, new Intent());
        super.handleCompleteAndClose(uri);
    }

    @Override
    protected void handleWorkflowUrl(String url)
    {
        finishWithResult(true);
        super.handleWorkflowUrl(url);
    }

    @Override
    protected void requestLogout()
    {
        // Logout happens only when there is no web page left to go back to; each step back also
        // clears the backPressedOnce flag.
        if(webView.canGoBack())
        {
            webView.goBack();
            backPressedOnce.set(false);
        }
        else
        {
            logout();
        }
    }

    @Override
    protected void goBackOrCancel()
    {
        checkPopup();
    }

    @Override
    protected void readIntentExtras(Intent intent)
    {
        menuType = 2;
        title = SpringboardItem.QUESTIONNAIRES.getName(this);

        // Get the view for the loading indicator
        loadingContainer = findViewById(R.id.Loading_Container);

        // Get info for current org
        organizationInfo = intent.getParcelableExtra(ORG_KEY);
        // A missing organization extra falls back to a default OrganizationInfo, so the isExternal
        // and getOrganizationId calls below always have an object.
        if (this.organizationInfo == null)
            organizationInfo = new OrganizationInfo();

        String csnx = intent.getStringExtra(
                CSN_KEY);

        if(StringUtils.isNullOrWhiteSpace(csnx))
        {
            showServerError();
        }
        else
        {
            List<Parameter> params = new ArrayList<>();
            params.add(new Parameter("csn",csnx));
            String command = "AppointmentQuestionnaires";

            // The command defaults to AppointmentQuestionnaires. In direct URL mode for an
            // organization that isn't external, it becomes apptquestionnaire when the
            // GENERALQUESTIONNAIRE workflow is enabled for this session, and appthistques
            // otherwise.
            if (SessionUtil.isDirectUrlMode(AuthenticateResponse.Capability.MO_DIRECT_URL) && !organizationInfo.isExternal())
            {
                if (SessionUtil.isWorkflowEnabled("GENERALQUESTIONNAIRE", SessionUtil.isSessionTypeEnabled(getSessionType())))
                    command = "apptquestionnaire";
                else
                    command = "appthistques";
            }

            // Launch the webView.
            launchWebViewWithParams(command,params, true, organizationInfo.isExternal(), organizationInfo.getOrganizationId());
        }
    }
}
