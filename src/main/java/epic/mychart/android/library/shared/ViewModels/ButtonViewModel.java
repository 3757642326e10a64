package epic.mychart.android.library.shared.ViewModels;

import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

/**
 * The label and icon of a detail row's button.
 */
public class ButtonViewModel extends AppointmentButtonViewModel {
    public ButtonViewModel(BannerState text, int iconResId) {
        super(text, iconResId);
    }
}
