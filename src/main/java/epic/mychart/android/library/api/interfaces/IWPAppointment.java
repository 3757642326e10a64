package epic.mychart.android.library.api.interfaces;

/**
 * An appointment exposed to the hosting application.
 */
public interface IWPAppointment {

    /**
     * Where the patient stands after an arrival check-in: signed in at the front desk, checked in
     * (may sit down), or the check-in failed.
     */
    enum WPAppointmentArrivalStatus {
        SIGNED_IN,
        CHECKED_IN,
        ERROR
    }

    /**
     * @return The contact serial number that identifies the appointment.
     */
    String getCsn();
}
