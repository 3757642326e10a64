/*
 * Parcelable.Creator that rebuilds a HealthIssueCode through its Parcel constructor and makes
 * empty HealthIssueCode arrays of the requested size.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HealthIssueCodeParcelCreator for HealthIssueCode.
 *
 */

final class HealthIssueCodeParcelCreator implements Parcelable.Creator<HealthIssueCode> {

    @Override
    public HealthIssueCode createFromParcel(Parcel source) {
        return new HealthIssueCode(source);
    }

    @Override
    public HealthIssueCode[] newArray(int size) {
        return new HealthIssueCode[size];
    }

}
