package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Accepts the offered visit.
 */
class AcceptOfferClickListener implements View.OnClickListener {
    final StandAloneOfferView view;

    AcceptOfferClickListener(StandAloneOfferView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.accept();
        }
    }
}
