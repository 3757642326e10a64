package epic.mychart.android.library.appointments.Services;

import android.util.Base64;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pre-visit guide reply: whether the guide is ready, still being built, or can't be made, and
 * once ready the PDF document itself (sent base64 encoded).
 */
public class GetVisitGuideResponse implements IXmlParsable {

    public enum Status { SUCCESS, INPROGRESS, FAILED, INVALID }

    private Status status = Status.INVALID;
    private byte[] document;

    public Status getStatus() {
        return status;
    }

    public byte[] getDocument() {
        return document;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Status")) {
                    status = ResponseParser.enumValue(Status.class, parser.nextText().trim(), Status.INVALID);
                } else if (n.equalsIgnoreCase("Document")) {
                    document = Base64.decode(parser.nextText().trim(), Base64.DEFAULT);
                }
            }
            eventType = parser.next();
        }
    }
}
