/*
 * Supplies the Parcelable.Creator for RecentPayment. createFromParcel passes the Parcel to
 * RecentPayment's Parcel constructor, and newArray allocates an array of the requested size.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RecentPaymentCreator contains the CREATOR implementation required to parcel RecentPayment.
 */
final class RecentPaymentCreator implements Parcelable.Creator<RecentPayment> {
        @Override
        public RecentPayment createFromParcel(Parcel parcel) {
            return new RecentPayment(parcel);
        }

        @Override
        public RecentPayment[] newArray(int size) {
            return new RecentPayment[size];
        }
    }
