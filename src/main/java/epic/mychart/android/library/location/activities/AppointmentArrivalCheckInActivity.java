package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.arrival.ArrivalCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * The arrival check-in screen: asks the patient whether to check in for the visit they arrived at,
 * sends the check-in and shows where to go next.
 */
public class AppointmentArrivalCheckInActivity extends ArrivalActivityHost {

    private static final String EXTRA_USER_CONTEXT = "epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity#userContext";
    private static final String EXTRA_CHECK_IN_DATA = "epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity#checkInData";

    public static Intent makeIntent(Context context, UserContext userContext, CheckInData checkInData) {
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, userContext);
        intent.putExtra(EXTRA_CHECK_IN_DATA, checkInData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            UserContext userContext = getIntent().getParcelableExtra(EXTRA_USER_CONTEXT);
            CheckInData checkInData = getIntent().getParcelableExtra(EXTRA_CHECK_IN_DATA);
            launchComponentFragment(ArrivalCheckInFragment.newInstance(userContext, checkInData), NavigationType.REPLACEMENT);
        }
    }
}
