/*
 * Reacts to the outcome of the camera, microphone and storage permission prompt for a video visit.
 * A grant starts the visit for the stored appointment, and a plain or permanent denial resets the
 * controller. After a rationale has been shown, the connecting view is made visible and the
 * permissions are requested again with this same object as the listener, so the answer comes back
 * through these methods.
 */
package epic.mychart.android.library.appointments;

import android.Manifest;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Listener class for how to handle when permission calls are handled for the video visit flow.
 */
class VideoVisitListener implements PermissionUtil.PermissionState
{
    final FutureAppointmentFragment.VideoVisitController visitFlow;
    final Appointment appointment;
    final MyChartActivity activity;

    VideoVisitListener(FutureAppointmentFragment.VideoVisitController visitFlow, Appointment appointment, MyChartActivity activity){
        this.visitFlow = visitFlow;
        this.appointment = appointment;
        this.activity = activity;
    }

    @Override
    public void onDeniedPermanently()
    {
        visitFlow.reset();
    }

    @Override
    public void onRationaleShown()
    {
        visitFlow.fragment.videoConnectingView.setVisibility(View.VISIBLE);
        // The request goes through the stored activity, but only when the fragment's current
        // activity is a MyChartActivity; otherwise nothing is requested and the connecting view
        // stays visible.
        if(visitFlow.fragment.getActivity() instanceof MyChartActivity)
        {
            PermissionUtil.requestPermissions(this.activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PermissionUtil.PermissionRequestMode.ALWAYS_SHOW_ERROR, R.string.wp_permissions_videovisit_error_title, R.string.wp_permissions_videovisit_error_message,this);
        }
    }

    @Override
    public void onGranted()
    {
        visitFlow.startVideoVisitForPatient(appointment);
    }

    @Override
    public void onDenied()
    {
        visitFlow.reset();
    }
}
