package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Starts the check-in of the row's upcoming visit.
 */
class UpcomingCheckInClickListener implements View.OnClickListener {
    final UpcomingAppointmentItemView view;

    UpcomingCheckInClickListener(UpcomingAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.selectCheckIn();
        }
    }
}
