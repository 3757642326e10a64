package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Declines the offered visit.
 */
class DeclineOfferClickListener implements View.OnClickListener {
    final StandAloneOfferView view;

    DeclineOfferClickListener(StandAloneOfferView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.decline();
        }
    }
}
