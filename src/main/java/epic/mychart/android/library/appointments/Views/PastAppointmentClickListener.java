package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens what the row's past appointment has: its visit notes, else its after-visit summary.
 */
class PastAppointmentClickListener implements View.OnClickListener {
    final PastAppointmentItemView view;

    PastAppointmentClickListener(PastAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel == null) {
            return;
        }
        if (view.viewModel.hasVisitNote()) {
            view.notesButton.performClick();
        } else {
            view.avsButton.performClick();
        }
    }
}
