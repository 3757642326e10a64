package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Hides the visit's details when they are shown, and shows them when hidden.
 */
class ToggleDetailsClickListener implements View.OnClickListener {
    final ComponentVisitView view;

    ToggleDetailsClickListener(ComponentVisitView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.detailsExpanded) {
            view.collapseDetails(true);
        } else {
            view.expandDetails(true);
        }
    }
}
