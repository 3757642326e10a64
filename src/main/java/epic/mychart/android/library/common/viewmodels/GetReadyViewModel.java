package epic.mychart.android.library.common.viewmodels;

import androidx.annotation.StringRes;

/**
 * The header of a section of an appointment's details: its title.
 */
public class GetReadyViewModel extends epic.mychart.android.library.headers.viewmodels.GetReadyViewModel {
    public GetReadyViewModel(@StringRes int titleResId) {
        super(titleResId);
    }
}
