package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The after-visit summary of a past visit, shown as the organisation's web page.
 */
public class AppointmentAvsWebViewActivity extends JavaScriptWebViewActivity {
    private static final String DAT_KEY = "epic.mychart.android.library.appointments.AppointmentAvsWebViewActivity#dat";
    private static final String EXTERNAL_ID_KEY = "epic.mychart.android.library.appointments.AppointmentAvsWebViewActivity#externalId";
    private static final String ORG_ID_KEY = "epic.mychart.android.library.appointments.AppointmentAvsWebViewActivity#orgId";
    private static final String FULL_KEY = "epic.mychart.android.library.appointments.AppointmentAvsWebViewActivity#full";
    private static final String ADMISSION_KEY = "epic.mychart.android.library.appointments.AppointmentAvsWebViewActivity#admission";

    /**
     * @param full true for the full summary page, false for the mobile one
     */
    public static Intent makeIntent(Context context, String dat, String organizationId, boolean full, boolean isAdmission) {
        if (context == null || StringUtils.isNullOrWhiteSpace(dat)) {
            return null;
        }
        return new Intent(context, AppointmentAvsWebViewActivity.class).putExtra(DAT_KEY, dat).putExtra(ORG_ID_KEY, organizationId)
                .putExtra(FULL_KEY, full).putExtra(ADMISSION_KEY, isAdmission);
    }

    public static Intent makeMobileIntent(Context context, String dat, String organizationId, boolean isPastAdmission, boolean isAdmissionAvs, String title) {
        return makeIntent(context, dat, organizationId, false, isPastAdmission || isAdmissionAvs);
    }

    public static Intent makeExternalIntent(Context context, String externalAvsId, String organizationId) {
        if (context == null || StringUtils.isNullOrWhiteSpace(externalAvsId)) {
            return null;
        }
        return new Intent(context, AppointmentAvsWebViewActivity.class).putExtra(EXTERNAL_ID_KEY, externalAvsId).putExtra(ORG_ID_KEY, organizationId);
    }

    @Override
    protected void loadWebContent() {
        setTitle(title);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        menuType = 0;
        title = getString(R.string.wp_appointments_list_avs_button);
        loadingContainer = findViewById(R.id.Loading_Container);
        String dat = intent.getStringExtra(DAT_KEY);
        String externalId = intent.getStringExtra(EXTERNAL_ID_KEY);
        List<Parameter> params = new ArrayList<>();
        if (!StringUtils.isNullOrWhiteSpace(dat)) {
            params.add(new Parameter("dat", dat));
            params.add(new Parameter("full", intent.getBooleanExtra(FULL_KEY, false) ? "1" : "0"));
            params.add(new Parameter("admission", intent.getBooleanExtra(ADMISSION_KEY, false) ? "1" : "0"));
        } else if (!StringUtils.isNullOrWhiteSpace(externalId)) {
            params.add(new Parameter("externalId", externalId));
        } else {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String organizationId = intent.getStringExtra(ORG_ID_KEY);
        launchWebViewWithParams("VisitSummary", params, true, false, organizationId);
    }
}
