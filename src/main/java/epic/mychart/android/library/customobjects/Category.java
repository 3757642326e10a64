package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A choice the server offers, read from a WPObject element: its title and its value.
 */
public class Category implements IXmlParsable {

    private String title;
    private String value;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Title")) {
                    title = parser.nextText();
                } else if (tag.equalsIgnoreCase("Value")) {
                    value = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return title;
    }
}
