package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Whether a new message may carry attachments, and how many.
 */
public class AttachmentSettings implements IXmlParsable, Parcelable {

    public static final Parcelable.Creator<AttachmentSettings> CREATOR = new AttachmentSettingsCreator();

    private boolean allowed;
    private int maxCount;

    public AttachmentSettings() {
    }

    AttachmentSettings(Parcel in) {
        allowed = in.readByte() != 0;
        maxCount = in.readInt();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("AllowAttachments")) {
                    allowed = Boolean.parseBoolean(parser.nextText());
                } else if (tag.equalsIgnoreCase("MaxAttachments")) {
                    try {
                        maxCount = Integer.parseInt(parser.nextText().trim());
                    } catch (NumberFormatException e) {
                        maxCount = 0;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    public boolean isAllowed() {
        return allowed && maxCount > 0;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (allowed ? 1 : 0));
        dest.writeInt(maxCount);
    }
}
