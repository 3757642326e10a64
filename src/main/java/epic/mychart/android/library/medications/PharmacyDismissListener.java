package epic.mychart.android.library.medications;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

/**
 * The pharmacy dialog is gone: the screen may rotate again.
 */
class PharmacyDismissListener implements DialogInterface.OnDismissListener {
    final MedRefillActivity activity;

    PharmacyDismissListener(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
