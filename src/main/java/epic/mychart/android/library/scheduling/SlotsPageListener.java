package epic.mychart.android.library.scheduling;

import android.view.View;

import epic.mychart.android.library.custominterfaces.PageStateListener;

class SlotsPageListener implements PageStateListener {
    final SlotsViewActivity activity;

    SlotsPageListener(SlotsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageShown(View slotsFrame, int dateIndex) {

    }

    // When a new page is selected, load the slots for that date.
    @Override
    public void onPageSelected(View slotsFrame, int dateIndex) {
        // Suspend scroll handling while the selected date changes.
        activity.allowLeftLoad = false;
        // Scroll handling stays off during the load, so scroll events from the page change do not
        // show the snackbar.
        activity.scrollHandlingEnabled = false;

        activity.loadSlotsForDate(dateIndex, false);

        // Scroll handling is turned back on here, but allowLeftLoad stays false.
        activity.scrollHandlingEnabled = true;
    }

    @Override
    public void onPageHidden(View slotsFrame, int dateIndex) {

    }
}
