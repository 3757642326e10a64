package epic.mychart.android.library.telemedicine;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Why the server refused to open a video session: its type and the server's message.
 */
public class VideoError implements IXmlParsable {

    public enum Type { Unknown, PatientAlreadyConnected }

    private Type type = Type.Unknown;
    private String message;

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(endTag))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Type")) {
                    type = ResponseParser.enumValue(Type.class, parser.nextText().trim(), Type.Unknown);
                } else if (n.equalsIgnoreCase("Message")) {
                    message = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
