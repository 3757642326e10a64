package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Tells why the patient is asked to arrive before this visit starts.
 */
class ToggleEarlyArrivalClickListener implements View.OnClickListener {
    final ComponentVisitView view;

    ToggleEarlyArrivalClickListener(ComponentVisitView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.getTime().showEarlyArrivalReason();
        }
    }
}
