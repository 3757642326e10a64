package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Carries an appointment to a banner's view model.
 */
public class AppointmentHolder {
    public final Appointment appointment;

    public AppointmentHolder(Appointment appointment) {
        this.appointment = appointment;
    }
}
