package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to instantiate MessageTask objects from parcels
 */
final class MessageTaskCreator implements Parcelable.Creator<MessageTask> {

    @Override
    public MessageTask createFromParcel(Parcel source) {
        return new MessageTask(source);
    }

    @Override
    public MessageTask[] newArray(int size) {
        return new MessageTask[size];
    }
}
