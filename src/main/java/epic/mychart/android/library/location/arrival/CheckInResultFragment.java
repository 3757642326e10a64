package epic.mychart.android.library.location.arrival;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * The outcome of an arrival check-in: checked in (take a seat) or signed in (go to the front
 * desk). The appointment lists are told to refresh.
 */
public class CheckInResultFragment extends ArrivalInfoFragment
{
    private static final String KEY_STATUS = "checkInStatus";

    public static CheckInResultFragment newInstance(UserContext userContext, CheckInData checkInData, CheckInAppointmentResponse response) {
        CheckInResultFragment result = new CheckInResultFragment();
        Bundle arguments = createArguments(userContext);
        arguments.putParcelable("checkInData", checkInData);
        arguments.putString(KEY_STATUS, response.getStatus() == null ? null : response.getStatus().name());
        result.setArguments(arguments);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getContext() != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            broadcastManager.sendBroadcast(new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments"));
            broadcastManager.sendBroadcast(new Intent("APPOINTMENT_ARRIVAL_STATUS_CHANGED"));
        }
    }

    @Override
    void bindContent() {
        boolean seated = CheckInAppointmentResponse.CheckInStatus.SIT_DOWN.name().equals(getArguments().getString(KEY_STATUS));
        String title = getString(seated ? R.string.wp_appointment_arrival_checked_in_title : R.string.wp_appointment_arrival_signed_in_title);
        String description = getString(seated ? R.string.wp_appointment_arrival_checked_in_message : R.string.wp_appointment_arrival_signed_in_message);
        setContent(null, title, description, getString(R.string.wp_appointment_arrival_done_button), null, null);
        setImageViewResource(R.drawable.calendar_with_shadow);
        setOverlayImageResource(R.drawable.locationpin_with_shadow);
        setButtonListeners(view -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }, null, null);
    }

    @Override
    public int getAnnouncementResId() {
        return R.string.wp_appointment_arrival_checkin_announcement;
    }
}
