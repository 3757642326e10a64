package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A request to load an appointment's details again, with whether the patient can check in on
 * arrival at the time it is made.
 */
class DetailsRefreshRequest {
    final Appointment appointment;
    final boolean canCheckIn;

    DetailsRefreshRequest(Appointment appointment, boolean canCheckIn) {
        this.appointment = appointment;
        this.canCheckIn = canCheckIn;
    }
}
