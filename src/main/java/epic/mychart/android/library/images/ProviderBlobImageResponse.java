/*
 * Holds a provider photo read from XML and turns it into a BitmapDrawable. The photo arrives as
 * raw bytes decoded by ViewTextUtil, as a Base64 string, or both. It travels in a Parcel, so
 * writeToParcel and the Parcel constructor must keep the same field order: length, bytes, then the
 * Base64 string.
 */
package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProviderBlobImageResponse implements IParcelable {
    private String base64Image;
    private byte[] imageBytes;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tags other than the two photo tags are skipped. If a tag repeats, the last value
                // read wins.
                switch (ResponseParser.getTagName(parser)) {
                    // The image as a byte array
                    case "ProviderPhoto": imageBytes = ViewTextUtil.decodeBytes(parser.nextText()); break;
                    // The image as a Base64 string
                    case "ProviderPhotoBase64": base64Image = parser.nextText(); break;
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Missing bytes are written as length 0 with an empty array, so the reader always finds a
        // length and an array. After a round trip the field is therefore an empty array, not null.
        byte[] bytes = imageBytes == null ? new byte[0] : imageBytes;
        out.writeInt(bytes.length);
        out.writeByteArray(bytes);
        out.writeString(base64Image);
    }

    public static final Parcelable.Creator<ProviderBlobImageResponse> CREATOR = new Parcelable.Creator<ProviderBlobImageResponse>() {
        @Override
        public ProviderBlobImageResponse createFromParcel(Parcel source) {
            return new ProviderBlobImageResponse(source);
        }

        @Override
        public ProviderBlobImageResponse[] newArray(int size) {
            return new ProviderBlobImageResponse[size];
        }
    };

    public ProviderBlobImageResponse(Parcel source) {
        // Fields are read in the order writeToParcel wrote them. The array is sized from the
        // stored length because Parcel.readByteArray needs an array of exactly the written length.
        int size = source.readInt();
        imageBytes = new byte[size];
        source.readByteArray(imageBytes);
        base64Image = source.readString();
    }

    public ProviderBlobImageResponse() {
    }

    public BitmapDrawable toBitmapDrawable(Context context) {
        byte[] bytes = imageBytes;
        // A non-empty Base64 string takes precedence over the raw bytes.
        if (!StringUtil.isNullOrEmpty(base64Image)) {
            bytes = Base64.decode(base64Image, Base64.DEFAULT);
        }

        // With no bytes, empty bytes or undecodable bytes, the drawable wraps a null bitmap, since
        // BitmapFactory returns null for data it cannot decode. The result itself is never null,
        // so callers must check getBitmap.
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

}
