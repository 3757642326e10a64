package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens the future appointment of the row's card.
 */
class FutureAppointmentCardClickListener implements View.OnClickListener {
    final FutureAppointmentItemView view;

    FutureAppointmentCardClickListener(FutureAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.select();
        }
    }
}
