package epic.mychart.android.library.location;

import android.content.Context;

import epic.mychart.android.library.location.models.ArrivalAppointment;

/**
 * The arrival handler used when the hosting application sets none: the arrival is recorded and
 * the patient is asked to check in (or notified).
 */
public class DefaultArrivalHandler implements AppointmentArrivalCoordinator.ArrivalHandler {

    @Override
    public void onArrival(Context context, ArrivalAppointment appointment) {
        AppointmentArrivalCoordinator.processArrival(context, appointment);
    }
}
