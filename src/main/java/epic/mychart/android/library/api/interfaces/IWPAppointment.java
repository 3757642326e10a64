package epic.mychart.android.library.api.interfaces;

/**
 * An appointment exposed to the hosting application.
 */
public interface IWPAppointment {

    /**
     * @return The contact serial number that identifies the appointment.
     */
    String getCsn();
}
