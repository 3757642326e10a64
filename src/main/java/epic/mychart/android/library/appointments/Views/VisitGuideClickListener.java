package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens the guide to the patient's upcoming visits.
 */
class VisitGuideClickListener implements View.OnClickListener {
    final VisitGuideItemView view;

    VisitGuideClickListener(VisitGuideItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.select();
        }
    }
}
