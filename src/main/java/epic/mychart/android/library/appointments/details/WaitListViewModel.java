package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

/**
 * A row of an appointment's details for the wait list the patient is on for an earlier time.
 */
public class WaitListViewModel extends FutureDetailItemViewModel {

    /**
     * Told when the patient presses the row's button.
     */
    public interface Listener {
        void onWaitListSelected(WaitListEntry entry);
    }

    private final WaitListEntry entry;
    private final Listener listener;
    private boolean selected;

    public WaitListViewModel(WaitListEntry entry, Listener listener) {
        this.entry = entry;
        this.listener = listener;
        setHeaderText(new BannerState.FromResource(R.string.wp_appointments_waitlist_header));
        setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_waitlist_button), 0));
    }

    /**
     * Tells the listener once; a reset of the row's view allows the next press.
     */
    @Override
    public void onItemClicked() {
        if (!selected && listener != null) {
            selected = true;
            listener.onWaitListSelected(entry);
        }
    }

    @Override
    public void reset() {
        super.reset();
        selected = false;
    }
}
