package epic.mychart.android.library.appointments.Models;

import epic.mychart.android.library.custominterfaces.IXmlParsable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A reason the organization offers for canceling a visit.
 */
public class CancelReason implements IXmlParsable {
    private String id = "";
    private String displayName = "";

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(elementName))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("ID")) {
                    id = parser.nextText();
                } else if (n.equalsIgnoreCase("DisplayName")) {
                    displayName = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
