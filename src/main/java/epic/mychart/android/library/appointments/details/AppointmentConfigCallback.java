package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The appointment whose display configuration was applied, with whether location services were on
 * when it was loaded.
 */
public class AppointmentConfigCallback {
    public final Appointment appointment;
    public final boolean locationServicesEnabled;

    public AppointmentConfigCallback(Appointment appointment, boolean locationServicesEnabled) {
        this.appointment = appointment;
        this.locationServicesEnabled = locationServicesEnabled;
    }
}
