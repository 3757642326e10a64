package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * The after-visit summary of a past visit found by the visit's id.
 */
public class AppointmentAfterVisitSummaryActivity extends AppointmentAvsWebViewActivity {

    public static Intent makeIntent(Context context, String appointmentId, String organizationId, boolean isEncounterBased) {
        if (context == null || StringUtils.isNullOrWhiteSpace(appointmentId)) {
            return null;
        }
        Intent intent = AppointmentAvsWebViewActivity.makeIntent(context, appointmentId, organizationId, true, false);
        return intent.setClass(context, AppointmentAfterVisitSummaryActivity.class).putExtra("encounterBased", isEncounterBased);
    }
}
