package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens the after-visit summary of the row's past appointment.
 */
class AvsButtonClickListener implements View.OnClickListener {
    final PastAppointmentItemView view;

    AvsButtonClickListener(PastAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.selectAfterVisitSummary();
        }
    }
}
