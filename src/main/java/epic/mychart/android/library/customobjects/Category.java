package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A category as the server sends it: an ID (or value), a name (or title) and a type.
 */
public class Category implements IParcelable {
    private String id = "";
    private String name = "";
    private long type;

    public Category() {}

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readLong();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getType() {
        return type;
    }

    @Override
    public void parse(XmlPullParser parser, String prevTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, prevTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ID") || tag.equalsIgnoreCase("Value")) {
                    id = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name") || tag.equalsIgnoreCase("Title")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("Type")) {
                    try {
                        type = Long.parseLong(parser.nextText().trim());
                    } catch (NumberFormatException e) {
                        type = 0;
                    }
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
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(type);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
