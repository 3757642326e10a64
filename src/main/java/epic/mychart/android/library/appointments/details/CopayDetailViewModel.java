package epic.mychart.android.library.appointments.details;

/**
 * A row of the copay popup of a future appointment.
 */
public class CopayDetailViewModel {

    /**
     * How the patient chose to pay the copay of a row: confirm first and pay in the app, pay in
     * the app, or pay on the organization's mobile web page.
     */
    public enum CopaySelection {
        CONFIRM_NATIVE,
        NATIVE,
        MOBILE_OPTIMIZED
    }
}
