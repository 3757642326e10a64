package epic.mychart.android.library.appointments.details;

/**
 * A view model of one part of an appointment's screen that follows the appointment's display
 * configuration and reports its actions to a listener.
 */
public interface AppointmentStatusListener {

    /**
     * Called once the display configuration of the appointment is applied.
     */
    void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback);

    /**
     * Sets who hears this view model's actions; a source of another type is ignored.
     */
    void setListener(Object source);
}
