package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Tells detail view models that an appointment has new data.
 */
public class AppointmentChangedEvent {

    public final Appointment appointment;

    public AppointmentChangedEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
