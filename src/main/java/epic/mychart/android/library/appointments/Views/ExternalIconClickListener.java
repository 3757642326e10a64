package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Shows the organisation that holds the row's past appointment.
 */
class ExternalIconClickListener implements View.OnClickListener {
    final PastAppointmentItemView view;

    ExternalIconClickListener(PastAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.selectOrganization();
        }
    }
}
