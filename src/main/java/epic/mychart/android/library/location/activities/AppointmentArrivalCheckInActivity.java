package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.location.models.CheckInData;

/**
 * Borrowed placeholder (owner: check-in part): the arrival check-in screen's intent.
 */
public class AppointmentArrivalCheckInActivity extends AppCompatActivity {

    private static final String EXTRA_CHECK_IN_DATA = "AppointmentArrivalCheckInActivity.CheckInData";

    public static Intent makeIntent(Context context, IPEUser user, CheckInData data) {
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra(EXTRA_CHECK_IN_DATA, data);
        return intent;
    }
}
