package epic.mychart.android.library.headers.viewmodels;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * The header of a section of the appointment list: its title.
 */
public class GetReadyViewModel {
    @StringRes
    private final int mTitleResId;

    public GetReadyViewModel(@StringRes int titleResId) {
        mTitleResId = titleResId;
    }

    public String getTitle(Context context) {
        return context.getString(mTitleResId);
    }
}
