/*
 * Listener for telemedicine text calls where only errors matter: a successful response is ignored,
 * and a failure goes to the fragment's error handling without resetting the controller.
 */
package epic.mychart.android.library.appointments;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * Callback class that reports failed telemedicine web service calls to the fragment.
 */
class WebErrorCallback implements epic.mychart.android.library.telemedicine.TelemedicineService.TextResponseListener
{
    final FutureAppointmentFragment.VideoVisitController visitFlow;

    WebErrorCallback(FutureAppointmentFragment.VideoVisitController visitFlow){
        this.visitFlow = visitFlow;
    }

    @Override
    public void onResponse(String response)
    {

    }

    @Override
    public void onFailure(ErrorResult error)
    {
        visitFlow.fragment.onWebServiceTaskFailed(error, false);
    }
}
