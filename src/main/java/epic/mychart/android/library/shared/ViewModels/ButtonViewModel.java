package epic.mychart.android.library.shared.ViewModels;

import epic.mychart.android.library.customobjects.BannerState;

/**
 * The label and icon of a button.
 */
public class ButtonViewModel {

    private final BannerState mText;
    private final int mIcon;

    public ButtonViewModel(BannerState text, int icon) {
        mText = text;
        mIcon = icon;
    }

    public BannerState getText() {
        return mText;
    }

    public int getIcon() {
        return mIcon;
    }
}
