package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

/**
 * A row of an appointment's details that lets the patient say they have arrived.
 */
public class AppointmentArrivalViewModel extends FutureDetailItemViewModel {

    /**
     * Told when the patient presses the row's button.
     */
    public interface Listener {
        void onArrivalSelected(Appointment appointment);
    }

    private final Appointment appointment;
    private final Listener listener;
    private boolean selected;

    public AppointmentArrivalViewModel(Appointment appointment, Listener listener) {
        this.appointment = appointment;
        this.listener = listener;
        setHeaderText(new BannerState.FromResource(R.string.wp_appointments_arrival_header));
        setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_arrival_button), 0));
    }

    /**
     * Tells the listener once; a reset of the row's view allows the next press.
     */
    @Override
    public void onItemClicked() {
        if (!selected && listener != null) {
            selected = true;
            listener.onArrivalSelected(appointment);
        }
    }

    @Override
    public void reset() {
        super.reset();
        selected = false;
    }
}
