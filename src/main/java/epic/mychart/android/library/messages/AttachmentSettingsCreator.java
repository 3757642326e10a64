/*
 * Rebuilds AttachmentSettings objects from a Parcel through the class's Parcel constructor and
 * allocates typed arrays, as Android's Parcelable mechanism requires.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentSettingsCreator implements Parcelable.Creator<AttachmentSettings> {
    @Override
    public AttachmentSettings createFromParcel(Parcel in) {
        return new AttachmentSettings(in);
    }

    @Override
    public AttachmentSettings[] newArray(int size) {
        return new AttachmentSettings[size];
    }
}
