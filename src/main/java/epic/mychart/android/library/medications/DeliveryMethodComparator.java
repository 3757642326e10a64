package epic.mychart.android.library.medications;

import android.content.Context;

import java.util.Comparator;

/**
 * Orders delivery methods as their types are listed: pickup, mail, courier.
 */
class DeliveryMethodComparator implements Comparator<DeliveryMethod> {

    DeliveryMethodComparator(Context context) {
    }

    @Override
    public int compare(DeliveryMethod first, DeliveryMethod second) {
        return Integer.compare(first.getType().getID(), second.getType().getID());
    }
}
