package epic.mychart.android.library.custominterfaces;

import android.view.View;

/**
 * Told when a page of a paged view is shown, selected or hidden.
 */
public interface PageStateListener {
    void onPageShown(View page, int index);

    void onPageSelected(View page, int index);

    void onPageHidden(View page, int index);
}
