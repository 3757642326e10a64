package epic.mychart.android.library.medications;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The texts the refill screen shows for medications and delivery methods.
 */
final class MedicationLabelHelper {

    private MedicationLabelHelper() {
    }

    static String getDisplayName(Medication medication, Context context) {
        return medication == null ? "" : medication.mName;
    }

    /**
     * @return The medication's common (generic) name, or null when it has none or it is the name
     * shown.
     */
    static String getCommonName(Medication medication, Context context) {
        if (medication == null || medication.mCommonName == null || medication.mCommonName.equalsIgnoreCase(medication.mName)) {
            return null;
        }
        return medication.mCommonName;
    }

    static String getDeliveryMethodLabel(Context context, DeliveryMethod.DeliveryType type) {
        switch (type) {
            case Mail:
                return context.getString(R.string.wp_medicationrefill_deliveryMail);
            case Courier:
                return context.getString(R.string.wp_medicationrefill_deliveryCourier);
            default:
                return context.getString(R.string.wp_medicationrefill_deliveryPickup);
        }
    }
}
