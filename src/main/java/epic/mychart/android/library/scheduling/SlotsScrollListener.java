/*
 * Watches the horizontal slots list. Each scroll reports the first and last visible positions to
 * the activity. When a scroll settles at the right end after an empty query, the snackbar is
 * shown, unless the activity has turned scroll handling off.
 */
package epic.mychart.android.library.scheduling;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

class SlotsScrollListener extends RecyclerView.OnScrollListener {
    final SlotsViewActivity activity;
    final Snackbar snackbar;

    SlotsScrollListener(SlotsViewActivity activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The activity clears scrollHandlingEnabled while it switches the selected date page,
        // which keeps this check from firing during that switch.
        if (activity.lastQueryEmpty && activity.scrollHandlingEnabled) {
            // Once scrolling stops and the list can no longer scroll right, show the snackbar.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && !activity.slotsRecyclerView.canScrollHorizontally(1)) {
                snackbar.show();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Report the visible range to the activity.
        activity.onVisibleRangeChanged(activity.layoutManager.findFirstVisibleItemPosition(),
                activity.layoutManager.findLastVisibleItemPosition());
    }
}
