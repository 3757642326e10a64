package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.telemedicine.GetProviderStatusResponse;
import epic.mychart.android.library.telemedicine.TelemedicineService;

/**
 * Callback class for the handling of provider status responses.
 */
class ProviderStatusCallback implements TelemedicineService.ProviderStatusListener
{
    final FutureAppointmentFragment.VideoVisitController visitFlow;
    final Appointment appointment;

    ProviderStatusCallback(FutureAppointmentFragment.VideoVisitController visitFlow, Appointment appointment){
        this.visitFlow = visitFlow;
        this.appointment = appointment;
    }

    @Override
    public void onProviderStatusReceived(GetProviderStatusResponse response)
    {
        // If the provider has joined, the patient goes straight to routing. Otherwise the patient
        // waits in the waiting room.
        if (response.hasProviderJoined())
        {
            //if provider has joined, route the appointment
            visitFlow.routeAppointment(appointment);
        }
        else
        {
            //if provider hasn't joined, open the waiting room
            visitFlow.openWaitingRoom(appointment);
        }
    }

    /**
     * A failed status lookup is not treated as fatal. The visit is routed exactly as if the
     * provider had joined, so a lookup error never blocks the patient.
     */
    @Override
    public void onFailure(ErrorResult error)
    {
        //if we fail to get provider status, route the appointment anyway
        visitFlow.routeAppointment(appointment);
    }
}
