package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Starts cancelling the row's upcoming visit.
 */
class UpcomingCancelClickListener implements View.OnClickListener {
    final UpcomingAppointmentItemView view;

    UpcomingCancelClickListener(UpcomingAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.selectCancel();
        }
    }
}
