package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.custominterfaces.IXmlParsable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The arrival check-in reply: where the patient goes next, or an error with its message.
 */
public class CheckInAppointmentResponse implements IXmlParsable {

    public enum CheckInStatus { FRONT_DESK, SIT_DOWN, ERROR }

    private CheckInStatus status = CheckInStatus.ERROR;
    private String errorMessage;

    public CheckInStatus getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(elementName))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Status")) {
                    String value = parser.nextText().trim();
                    status = CheckInStatus.ERROR;
                    for (CheckInStatus s : CheckInStatus.values()) {
                        if (s.name().equalsIgnoreCase(value)) {
                            status = s;
                        }
                    }
                } else if (n.equalsIgnoreCase("ErrorMessage")) {
                    errorMessage = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
