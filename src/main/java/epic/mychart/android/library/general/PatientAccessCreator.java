/*
 * Rebuilds PatientAccess objects from a Parcel and allocates arrays of them, for Android's
 * Parcelable unparceling.
 */
package epic.mychart.android.library.general;

import android.os.Parcel;
import android.os.Parcelable;

final class PatientAccessCreator implements Parcelable.Creator<PatientAccess> {

    @Override
    public PatientAccess createFromParcel(Parcel in) {
        // Field reading happens in the PatientAccess Parcel constructor, which must read in the
        // same order the fields were written.
        return new PatientAccess(in);
    }

    @Override
    public PatientAccess[] newArray(int size) {
        return new PatientAccess[size];
    }
}
