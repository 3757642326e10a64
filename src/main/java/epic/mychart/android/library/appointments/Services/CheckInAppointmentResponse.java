package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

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
        while (ResponseParser.continueParsing(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Status")) {
                    status = ResponseParser.enumValue(CheckInStatus.class, parser.nextText().trim(), CheckInStatus.ERROR);
                } else if (n.equalsIgnoreCase("ErrorMessage")) {
                    errorMessage = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }
}
