package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Shows the organisation that holds the row's future appointment.
 */
class ExternalDataIconClickListener implements View.OnClickListener {
    final FutureAppointmentItemView view;
    final UpcomingAppointmentItemView upcomingView;

    ExternalDataIconClickListener(FutureAppointmentItemView view) {
        this.view = view;
        this.upcomingView = null;
    }

    ExternalDataIconClickListener(UpcomingAppointmentItemView view) {
        this.view = null;
        this.upcomingView = view;
    }

    @Override
    public void onClick(View v) {
        if (view != null && view.viewModel != null) {
            view.viewModel.selectOrganization();
        } else if (upcomingView != null && upcomingView.viewModel != null) {
            upcomingView.viewModel.selectOrganization();
        }
    }
}
