package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An open time of a provider in a department, as the slots service lists it.
 */
public class Slot implements IParcelable {
    private String date;
    private String time;
    private int length;
    private String providerId;
    private String providerName;
    private String departmentId;
    private String departmentName;

    public Slot() {}

    public Slot(Parcel in) {
        date = in.readString();
        time = in.readString();
        length = in.readInt();
        providerId = in.readString();
        providerName = in.readString();
        departmentId = in.readString();
        departmentName = in.readString();
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(length);
        dest.writeString(providerId);
        dest.writeString(providerName);
        dest.writeString(departmentId);
        dest.writeString(departmentName);
    }

    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel source) {
            return new Slot(source);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(elementName))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Date")) {
                    date = parser.nextText();
                } else if (n.equalsIgnoreCase("Time")) {
                    time = parser.nextText();
                } else if (n.equalsIgnoreCase("Length")) {
                    try {
                        length = Integer.parseInt(parser.nextText().trim());
                    } catch (NumberFormatException e) {
                        length = 0;
                    }
                } else if (n.equalsIgnoreCase("ProviderID")) {
                    providerId = parser.nextText();
                } else if (n.equalsIgnoreCase("ProviderName")) {
                    providerName = parser.nextText();
                } else if (n.equalsIgnoreCase("DepartmentID")) {
                    departmentId = parser.nextText();
                } else if (n.equalsIgnoreCase("DepartmentName")) {
                    departmentName = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
