package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens the offer of the hospital stay.
 */
class InpatientOfferClickListener implements View.OnClickListener {
    final InpatientDetailsOfferListener owner;
    final InpatientDetailsView view;

    InpatientOfferClickListener(InpatientDetailsOfferListener owner, InpatientDetailsView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.offerEvent.fire();
        }
    }
}
