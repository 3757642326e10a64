package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The instructions a department gives for visits booked there.
 */
public class DepartmentInstruction implements XmlParsable {
    private String instructions = "";

    @Override
    public void parse(XmlPullParser parser, String prevTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, prevTag)) {
            if (eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equals("Instructions")) {
                instructions = parser.nextText();
            }
            eventType = parser.next();
        }
    }
}
