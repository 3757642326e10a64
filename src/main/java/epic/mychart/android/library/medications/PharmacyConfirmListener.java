package epic.mychart.android.library.medications;

import android.content.DialogInterface;

/**
 * Done in the pharmacy dialog: the checked pharmacy, or the one typed in, becomes the refill's.
 */
class PharmacyConfirmListener implements DialogInterface.OnClickListener {
    final MedRefillActivity activity;

    PharmacyConfirmListener(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PharmacyAdapter adapter = activity.pharmacyAdapter;
        int position = adapter.getSelectedPosition();
        if (adapter.isFreeTextPosition(position)) {
            if (!adapter.getFreeTextName().isEmpty()) {
                activity.applyPharmacySelection(-1, new Pharmacy(adapter.getFreeTextName()));
            }
        } else if (position != -1) {
            activity.applyPharmacySelection(position, null);
        }
    }
}
