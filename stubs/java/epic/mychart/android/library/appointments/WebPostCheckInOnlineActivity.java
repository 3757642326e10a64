// Borrowed placeholder (owner: check-in part) for first-commit WebPostCheckInOnlineActivity, which is still left out: only the intent factory the appointment screens call.
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class WebPostCheckInOnlineActivity extends AppCompatActivity {
    private static final String CSN_KEY = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptcsnkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebPostCheckInOnlineActivity#apptorgkey";

    public static Intent createIntent(Context context, String csnx, OrganizationInfo organizationInfo) {
        // Returns null for a missing context or a blank CSN.
        if (context == null || StringUtils.isNullOrWhiteSpace(csnx))
            return null;

        Intent intent = new Intent(context, WebPostCheckInOnlineActivity.class);
        intent.putExtra(CSN_KEY, csnx);
        intent.putExtra(ORG_KEY, organizationInfo);

        return intent;
    }
}
