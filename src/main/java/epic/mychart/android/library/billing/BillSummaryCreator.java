/*
 * Rebuilds BillSummary objects from a Parcel by passing the Parcel to BillSummary's Parcel
 * constructor. newArray allocates typed arrays for the framework.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to instantiate BillSummary objects from parcels
 */
final class BillSummaryCreator implements Parcelable.Creator<BillSummary> {
        @Override
        public BillSummary createFromParcel(Parcel parcel) {
            return new BillSummary(parcel);
        }

        @Override
        public BillSummary[] newArray(int size) {
            return new BillSummary[size];
        }
    }
