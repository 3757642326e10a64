package epic.mychart.android.library.medications;

import android.view.View;
import android.widget.AdapterView;

/**
 * The tapped delivery method becomes the refill's.
 */
class DeliveryMethodClickListener implements AdapterView.OnItemClickListener {
    final MedRefillActivity activity;

    DeliveryMethodClickListener(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.deliveryMethodDialog.dismiss();
        activity.applyDeliveryMethod(activity.deliveryAdapter.getItem(position));
    }
}
