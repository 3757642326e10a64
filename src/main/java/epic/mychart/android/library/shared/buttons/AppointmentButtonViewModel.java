package epic.mychart.android.library.shared.buttons;

import android.content.Context;

import androidx.annotation.DrawableRes;

import epic.mychart.android.library.customobjects.BannerState;

/**
 * The label and icon of an appointment action button.
 */
public class AppointmentButtonViewModel {
    private final BannerState mText;
    @DrawableRes
    private final int mIconResId;

    public AppointmentButtonViewModel(BannerState text, @DrawableRes int iconResId) {
        mText = text;
        mIconResId = iconResId;
    }

    public String getText(Context context) {
        return mText == null ? null : mText.getText(context);
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }
}
