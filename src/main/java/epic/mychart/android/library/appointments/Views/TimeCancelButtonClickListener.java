package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Starts cancelling the visit.
 */
class TimeCancelButtonClickListener implements View.OnClickListener {
    final TimeView view;

    TimeCancelButtonClickListener(TimeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.cancel();
        }
    }
}
