package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.view.View;

/**
 * Tells why the patient is asked to arrive before the visit starts.
 */
class EarlyArrivalReasonClickListener implements View.OnClickListener {
    final TimeView view;
    final Context context;

    EarlyArrivalReasonClickListener(TimeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.showEarlyArrivalReason();
        }
    }
}
