package epic.mychart.android.library.medications;

import android.view.View;

/**
 * The request button sends the refill request.
 */
class RequestButtonListener implements View.OnClickListener {
    final MedRefillActivity activity;

    RequestButtonListener(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refillRequest(v);
    }
}
