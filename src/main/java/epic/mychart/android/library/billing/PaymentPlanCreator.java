/*
 * Recreates PaymentPlan instances from a Parcel through the PaymentPlan Parcel constructor, and
 * supplies sized arrays for the Parcelable machinery.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to generate PaymentPlan instances from Parcels.
 */
final class PaymentPlanCreator implements Parcelable.Creator<PaymentPlan> {
    @Override
    public PaymentPlan createFromParcel(Parcel parcel) {
        return new PaymentPlan(parcel);
    }

    @Override
    public PaymentPlan[] newArray(int size) {
        return new PaymentPlan[size];
    }
}
