/*
 * Parcelable.Creator that rebuilds a HealthIssue through its Parcel constructor and makes empty
 * HealthIssue arrays of any requested size.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HealthIssueParcelCreator helper class.
 */
final class HealthIssueParcelCreator implements Parcelable.Creator<HealthIssue> {

    @Override
    public HealthIssue createFromParcel(Parcel source) {
        return new HealthIssue(source);
    }

    @Override
    public HealthIssue[] newArray(int size) {
        return new HealthIssue[size];
    }
}
