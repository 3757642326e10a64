package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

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

    /**
     * Receives the row's choice of how to pay.
     */
    public interface SelectionListener {
        void onSelected(CopaySelection selection);
    }

    private final Appointment appointment;
    private final SelectionListener listener;
    private boolean selected;

    public CopayDetailViewModel(Appointment appointment, SelectionListener listener) {
        this.appointment = appointment;
        this.listener = listener;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    /**
     * Sends the choice once; a reset of the row's view allows the next one.
     */
    public void select(CopaySelection selection) {
        if (!selected && listener != null) {
            selected = true;
            listener.onSelected(selection);
        }
    }

    public void onViewReset() {
        selected = false;
    }
}
