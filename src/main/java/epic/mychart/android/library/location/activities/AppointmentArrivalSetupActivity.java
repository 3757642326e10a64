package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.arrival.ArrivalOnboardingFragment;
import epic.mychart.android.library.location.listeners.ArrivalOnboardingListener;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * The arrival onboarding: explains arrival monitoring and asks for the permissions it needs. When
 * the user goes through, the arrival flow of the appointment that led here starts.
 */
public class AppointmentArrivalSetupActivity extends ArrivalActivityHost implements ArrivalOnboardingListener {

    private static final String EXTRA_USER_CONTEXT = "epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity#userContext";
    private static final String EXTRA_APPOINTMENT = "epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity#appointment";
    private static final String EXTRA_LINK_INDEX = "epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity#linkIndex";

    /**
     * @param appointment The appointment whose arrival is monitored once onboarding is done; may be
     *                    null.
     * @param linkIndex The patient of the appointment, by position in the account's person list.
     */
    public static Intent makeIntent(Context context, UserContext userContext, Appointment appointment, int linkIndex) {
        Intent intent = new Intent(context, AppointmentArrivalSetupActivity.class);
        intent.putExtra(EXTRA_USER_CONTEXT, userContext);
        intent.putExtra(EXTRA_APPOINTMENT, appointment);
        intent.putExtra(EXTRA_LINK_INDEX, linkIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            UserContext userContext = getIntent().getParcelableExtra(EXTRA_USER_CONTEXT);
            launchComponentFragment(ArrivalOnboardingFragment.newInstance(userContext), NavigationType.REPLACEMENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onOnboardingFinished(boolean didFinish) {
        Appointment appointment = getIntent().getParcelableExtra(EXTRA_APPOINTMENT);
        if (didFinish && appointment != null) {
            AppointmentArrivalCoordinator.startArrivalFlow(this, appointment, getIntent().getIntExtra(EXTRA_LINK_INDEX, -1));
        } else {
            AppointmentArrivalCoordinator.finishUpdate(this, null);
        }
    }
}
