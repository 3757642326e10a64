package epic.mychart.android.library.location.models;

/**
 * An appointment as arrival monitoring knows it.
 */
public class ArrivalAppointment {

    protected String mCsn;

    /**
     * @return The contact serial number that identifies the appointment.
     */
    public String getCsn() {
        return mCsn;
    }
}
