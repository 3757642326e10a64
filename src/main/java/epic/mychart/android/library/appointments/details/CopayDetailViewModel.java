package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

/**
 * A row of the copay popup of a future appointment: the visit's title and a button to pay.
 */
public class CopayDetailViewModel extends FutureDetailItemViewModel {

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
        setHeaderText(new BannerState.FromContext(appointment::getVisitTitle));
        setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_futappt_copay_pay_button), R.drawable.rows2_copay_icon));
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

    /**
     * The row's button pays in the app.
     */
    @Override
    public void onItemClicked() {
        select(CopaySelection.NATIVE);
    }

    public void onViewReset() {
        selected = false;
    }
}
