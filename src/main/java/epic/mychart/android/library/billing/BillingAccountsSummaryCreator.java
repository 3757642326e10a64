/*
 * Recreates BillingAccountsSummary instances from a Parcel through that class's Parcel
 * constructor. newArray returns an array of the requested size whose slots all start null.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Responsible for instantiating BillingAccountsSummary elements from Parcels.
 */
final class BillingAccountsSummaryCreator implements Parcelable.Creator<BillingAccountsSummary> {
        @Override
        public BillingAccountsSummary createFromParcel(Parcel parcel) {
            return new BillingAccountsSummary(parcel);
        }

        @Override
        public BillingAccountsSummary[] newArray(int size) {
            return new BillingAccountsSummary[size];
        }
    }
