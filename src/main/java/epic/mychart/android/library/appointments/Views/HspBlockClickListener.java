package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Opens the blocks of the hospital stay.
 */
class HspBlockClickListener implements View.OnClickListener {
    final InpatientBlockListener owner;
    final InpatientDetailsView view;

    HspBlockClickListener(InpatientBlockListener owner, InpatientDetailsView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.hspBlockEvent.fire();
        }
    }
}
