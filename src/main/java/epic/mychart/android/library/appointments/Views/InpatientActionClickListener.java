package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Runs the hospital stay's action.
 */
class InpatientActionClickListener implements View.OnClickListener {
    final InpatientDetailsButtonListener owner;
    final InpatientDetailsView view;

    InpatientActionClickListener(InpatientDetailsButtonListener owner, InpatientDetailsView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.actionEvent.fire();
        }
    }
}
