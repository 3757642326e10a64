package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.springboard.CustomFeature;

/**
 * A row of an appointment's details for one of the organisation's custom features: its name and a
 * button that opens it.
 */
public class CustomFeatureDetailViewModel extends FutureDetailItemViewModel {

    /**
     * Told when the patient presses the row's button.
     */
    public interface Listener {
        void onCustomFeatureSelected(CustomFeature feature);
    }

    private final CustomFeature feature;
    private final Listener listener;
    private boolean selected;

    public CustomFeatureDetailViewModel(CustomFeature feature, Listener listener) {
        this.feature = feature;
        this.listener = listener;
        setHeaderText(new BannerState.FromContext(context -> feature.getName()));
        setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_appointments_customfeature_button), 0));
    }

    /**
     * Tells the listener once; a reset of the row's view allows the next press.
     */
    @Override
    public void onItemClicked() {
        if (!selected && listener != null) {
            selected = true;
            listener.onCustomFeatureSelected(feature);
        }
    }

    public void onViewReset() {
        selected = false;
    }
}
