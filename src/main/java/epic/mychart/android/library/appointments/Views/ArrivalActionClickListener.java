package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Tells the status header's view model that its action button was tapped.
 */
class ArrivalActionClickListener implements View.OnClickListener {
    final UpcomingArrivalVisibilityListener listener;

    ArrivalActionClickListener(UpcomingArrivalVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener.view.viewModel != null) {
            listener.view.viewModel.notifyAppointmentSelected();
        }
    }
}
