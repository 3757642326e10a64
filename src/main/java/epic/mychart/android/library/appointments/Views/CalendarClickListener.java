package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Adds this visit to the calendar.
 */
class CalendarClickListener implements View.OnClickListener {
    final ComponentVisitView view;

    CalendarClickListener(ComponentVisitView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.getTime().addToCalendar();
        }
    }
}
