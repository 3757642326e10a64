/*
 * Rebuilds MessageViewer objects from a Parcel through MessageViewer's Parcel constructor and
 * allocates typed arrays, as Android parceling requires.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageViewerCreator implements Parcelable.Creator<MessageViewer> {
    @Override
    public MessageViewer createFromParcel(Parcel source) {
        return new MessageViewer(source);
    }
    @Override
    public MessageViewer[] newArray(int size) {
        return new MessageViewer[size];
    }
}
