/*
 * Web view screen for the extra step after online check-in, which opens the ApptDetails page for
 * one csn. createIntent stores the csn and organization, and readIntentExtras reads them back and
 * defaults the organization when it is missing. When the csn is blank, readIntentExtras shows a
 * toast and closes the screen instead. Any workflow URL finishes the screen with a true result,
 * and back goes straight to logout.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebPostCheckInOnlineActivity extends JavaScriptWebViewActivity {
    //Intent parameters
    private static final String CSN_KEY = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptorgkey";

    /**
     * Returns null for a null context or a blank csn, so the caller must check the result before
     * starting the activity.
     */
    public static Intent createIntent(Context context, String csnx, OrganizationInfo organizationInfo) {
        if (context == null || StringUtils.isNullOrWhiteSpace(csnx))
            return null;

        Intent intent = new Intent(context, WebPostCheckInOnlineActivity.class);
        intent.putExtra(CSN_KEY, csnx);
        intent.putExtra(ORG_KEY, organizationInfo);

        return intent;
    }

    @Override
    protected void loadWebContent() {
        setTitle(title);
    }

    @Override
    protected void handleWorkflowUrl(String url) {
        // The URL is not passed to the base class; the screen just finishes with a true result.
        finishWithResult(true);
    }

    @Override
    public void onBackPressed() {
        // Back never steps through web history here; it goes straight to the base logout.
        super.logout();
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        menuType = 0;
        title = getString(R.string.wp_futureappointment_additionalstep_title);

        // Get the view for the loading indicator
        loadingContainer = findViewById(R.id.Loading_Container);

        String csnx = intent.getStringExtra(CSN_KEY);
        organizationInfo = intent.getParcelableExtra(ORG_KEY);
        if (organizationInfo == null)
            organizationInfo = new OrganizationInfo(false);

        // createIntent already rejects a blank csn, so this catches intents built another way: a
        // short toast is shown and the screen closes without loading.
        if (StringUtils.isNullOrWhiteSpace(csnx)) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            List<Parameter> params = new ArrayList<>();
            params.add(new Parameter("csn",csnx));

            // Launch the webView.
            launchWebViewWithParams("ApptDetails", params, true, organizationInfo.isExternal(), organizationInfo.getOrganizationId());
        }
    }
}
