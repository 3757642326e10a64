package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to registering this device for secondary login, parsed from the
 * AddDeviceResponse element: the outcome and, on success, the device token for later logins.
 */
public class AddDeviceResponse implements IParcelable {
    public static final Parcelable.Creator<AddDeviceResponse> CREATOR = new Parcelable.Creator<AddDeviceResponse>() {
        @Override
        public AddDeviceResponse createFromParcel(Parcel source) {
            return new AddDeviceResponse(source);
        }

        @Override
        public AddDeviceResponse[] newArray(int size) {
            return new AddDeviceResponse[size];
        }
    };

    public enum Status {
        UNKNOWN(0), ADD_DEVICE_SUCCEEDED(1), ADD_DEVICE_FAILED(2), INVALID_PASSWORD(3), NOT_ALLOWED(4);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        /**
         * An unknown or unreadable code gives UNKNOWN.
         */
        static Status fromValue(String value) {
            try {
                int code = Integer.parseInt(value.trim());
                for (Status status : values()) {
                    if (status.value == code) {
                        return status;
                    }
                }
            } catch (NumberFormatException | NullPointerException ignored) {
            }
            return UNKNOWN;
        }
    }

    private Status status = Status.UNKNOWN;
    private String deviceToken;

    public AddDeviceResponse() {
    }

    private AddDeviceResponse(Parcel in) {
        status = Status.values()[in.readInt()];
        deviceToken = in.readString();
    }

    public Status getStatus() {
        return status;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (ResponseParser.getTagName(parser)) {
                    case "Status": status = Status.fromValue(parser.nextText()); break;
                    case "Token": deviceToken = parser.nextText(); break;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status.ordinal());
        dest.writeString(deviceToken);
    }
}
