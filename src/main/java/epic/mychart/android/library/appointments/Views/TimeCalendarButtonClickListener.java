package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Adds the visit to the calendar.
 */
class TimeCalendarButtonClickListener implements View.OnClickListener {
    final TimeView view;

    TimeCalendarButtonClickListener(TimeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.addToCalendar();
        }
    }
}
