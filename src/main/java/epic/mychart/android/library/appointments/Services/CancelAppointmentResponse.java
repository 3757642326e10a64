package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.custominterfaces.IXmlParsable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The cancel services' reply: one boolean element that says whether the cancel went through.
 */
public class CancelAppointmentResponse implements IXmlParsable {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        success = Boolean.parseBoolean(parser.nextText().trim());
    }
}
