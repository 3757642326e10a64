package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to instantiate GetMessageViewersResponse objects from parcels
 */
final class GetMessageViewersResponseCreator implements Parcelable.Creator<GetMessageViewersResponse> {

    @Override
    public GetMessageViewersResponse createFromParcel(Parcel source) {
        return new GetMessageViewersResponse(source);
    }

    @Override
    public GetMessageViewersResponse[] newArray(int size) {
        return new GetMessageViewersResponse[size];
    }
}
