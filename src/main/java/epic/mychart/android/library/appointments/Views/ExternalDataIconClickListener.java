package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Shows the organisation that holds the row's future appointment.
 */
class ExternalDataIconClickListener implements View.OnClickListener {
    final FutureAppointmentItemView view;

    ExternalDataIconClickListener(FutureAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.selectOrganization();
        }
    }
}
