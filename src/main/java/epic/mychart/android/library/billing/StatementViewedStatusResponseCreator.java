/*
 * Turns a Parcel back into a StatementViewedStatusResponse by handing it to that class's Parcel
 * constructor. newArray gives the framework an all-null array of the requested length.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to instantiate StatementViewedStatusResponse objects from Parcels.
 */
final class StatementViewedStatusResponseCreator implements Parcelable.Creator<StatementViewedStatusResponse> {
        @Override
        public StatementViewedStatusResponse createFromParcel(Parcel parcel) {
            return new StatementViewedStatusResponse(parcel);
        }

        @Override
        public StatementViewedStatusResponse[] newArray(int size) {
            return new StatementViewedStatusResponse[size];
        }
    }
