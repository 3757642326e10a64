package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A provider or resource a slot is booked with, in its department.
 */
public class AppointmentResource implements XmlParsable {
    private String name = "";
    private String departmentName = "";

    public String getName() {
        return name;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    @Override
    public void parse(XmlPullParser parser, String prevTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, prevTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equals("Name")) {
                    name = parser.nextText();
                } else if (tag.equals("DepartmentName")) {
                    departmentName = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
