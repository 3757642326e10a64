package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

/**
 * A row of an appointment's details that opens the guide to the patient's upcoming visits.
 */
public class VisitGuideViewModel extends FutureDetailItemViewModel {

    /**
     * Told when the patient presses the row's button.
     */
    public interface Listener {
        void onVisitGuideSelected();
    }

    private final Listener listener;
    private boolean selected;

    public VisitGuideViewModel(Listener listener) {
        this.listener = listener;
        setHeaderText(new BannerState.FromResource(R.string.wp_appointments_visitguide_header));
        setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_visitguide_button), 0));
    }

    /**
     * Tells the listener once; a reset of the row's view allows the next press.
     */
    @Override
    public void onItemClicked() {
        if (!selected && listener != null) {
            selected = true;
            listener.onVisitGuideSelected();
        }
    }

    @Override
    public void reset() {
        super.reset();
        selected = false;
    }
}
