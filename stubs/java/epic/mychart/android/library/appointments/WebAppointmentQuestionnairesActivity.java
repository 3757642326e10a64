// Borrowed placeholder (owner: check-in part) for first-commit WebAppointmentQuestionnairesActivity, which is still left out: only the intent factory the appointment screens call.
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class WebAppointmentQuestionnairesActivity extends AppCompatActivity {
    private static final String CSN_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey";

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
}
