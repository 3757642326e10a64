package epic.mychart.android.library.medications;

import android.content.DialogInterface;

/**
 * Cancel in the pharmacy dialog keeps the pharmacy chosen before.
 */
class PharmacyCancelListener implements DialogInterface.OnClickListener {
    final MedRefillActivity activity;

    PharmacyCancelListener(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
