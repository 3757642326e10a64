package epic.mychart.android.library.common.viewmodels;

import androidx.annotation.DrawableRes;

import epic.mychart.android.library.customobjects.BannerState;

/**
 * The label and icon of an appointment action button, as the hospital-stay rows name it.
 */
public class AppointmentButtonViewModel extends epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel {
    public AppointmentButtonViewModel(BannerState text, @DrawableRes int iconResId) {
        super(text, iconResId);
    }
}
