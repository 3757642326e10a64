package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The reply to booking an appointment: its status (Scheduled, TimedOut or Failed) and, once
 * scheduled, the new visit's CSN.
 */
public class PostAppointmentResponse implements IXmlParsable {
    private String status = "";
    private String result = "";

    public boolean isSuccessful() {
        return "Scheduled".equalsIgnoreCase(status);
    }

    public boolean didTimeOut() {
        return "TimedOut".equalsIgnoreCase(status);
    }

    public String getResult() {
        return result;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equals("Status")) {
                    status = parser.nextText();
                } else if (tag.equals("Result")) {
                    result = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
