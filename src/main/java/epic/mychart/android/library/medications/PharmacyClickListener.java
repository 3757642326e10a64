package epic.mychart.android.library.medications;

import android.view.View;
import android.widget.AdapterView;

/**
 * Checks the tapped pharmacy in the pharmacy dialog.
 */
class PharmacyClickListener implements AdapterView.OnItemClickListener {
    final MedRefillActivity activity;

    PharmacyClickListener(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.pharmacyAdapter.selectPosition(position);
    }
}
