package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens the row's upcoming visit.
 */
class UpcomingItemClickListener implements View.OnClickListener {
    final UpcomingAppointmentItemView view;

    UpcomingItemClickListener(UpcomingAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.select();
        }
    }
}
