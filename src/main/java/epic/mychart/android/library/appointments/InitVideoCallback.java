/*
 * Receives the result of starting a video visit and passes it to the shared video visit
 * controller. While the controller is still connecting, the response is only stored on the
 * controller. Otherwise the connecting view is hidden and the result is handled at once. On
 * failure the fragment reports the error without closing anything, and then the controller is
 * reset.
 */
package epic.mychart.android.library.appointments;

import android.view.View;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.telemedicine.InitVideoResponse;

/**
 * Callback class for the handling of video visit initialization responses.
 */
class InitVideoCallback implements epic.mychart.android.library.telemedicine.TelemedicineService.InitVideoListener
{
    final FutureAppointmentFragment.VideoVisitController visitFlow;
    final Appointment appointment;

    InitVideoCallback(FutureAppointmentFragment.VideoVisitController visitFlow, Appointment appointment){
        this.visitFlow = visitFlow;
        this.appointment = appointment;
    }

    @Override
    public void onVideoInitialized(InitVideoResponse response)
    {
        if (visitFlow.connecting)
        {
            visitFlow.videoResponse = response;
        }
        else
        {
            visitFlow.fragment.videoConnectingView.setVisibility(View.GONE);
            visitFlow.handleVideoResult(appointment, response);
        }
    }

    @Override
    public void onFailure(ErrorResult error)
    {
        visitFlow.fragment.onWebServiceTaskFailed(error, false);
        visitFlow.reset();
    }
}
