// Borrowed placeholder (owner: check-in part) for first-commit WebCheckInOnlineActivity, which is still left out: only the intent factory the appointment screens call.
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class WebCheckInOnlineActivity extends AppCompatActivity {
    private static final String CSN_KEY = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptorgkey";

    public static Intent createIntent(Context context, String csnx, OrganizationInfo organizationInfo, Boolean isInpateint, Boolean isEncrypted, Boolean isEVisit)
    {
        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra(CSN_KEY, csnx);
        intent.putExtra(ORG_KEY, organizationInfo);
        intent.putExtra("isInpateint", isInpateint);
        intent.putExtra("isEVisit", isEVisit);
        if(isEncrypted)
            intent.putExtra("IsEncrypted", "1");
        return intent;
    }
}
