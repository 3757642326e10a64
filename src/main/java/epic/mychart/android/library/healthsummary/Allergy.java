package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One allergy of the patient, read from an Allergy element.
 */
public class Allergy implements IXmlParsable {

    private String name;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equalsIgnoreCase("Name")) {
                name = parser.nextText();
            }
            eventType = parser.next();
        }
    }

    public String getName() {
        return name;
    }
}
