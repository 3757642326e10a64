/*
 * Recreates Statement objects from a Parcel via the Statement Parcel constructor. newArray returns
 * an all-null array of the given size.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates instances of Statement objects from parcels.
 */
final class StatementCreator implements Parcelable.Creator<Statement> {
        @Override
        public Statement createFromParcel(Parcel parcel) {
            return new Statement(parcel);
        }

        @Override
        public Statement[] newArray(int size) {
            return new Statement[size];
        }
    }
