package epic.mychart.android.library.appointments.Services;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The answer to accepting or declining a wait-list offer: whether it went through, the offer's
 * state afterwards, and the visit it booked when one was booked.
 */
public class RespondToOfferResponse implements IXmlParsable {

    public enum Result { Unknown, Success, Failure }

    private Result result = Result.Unknown;
    private Offer.Status offerStatus = Offer.Status.Unknown;
    private Appointment appointment;

    public Result getResult() {
        return result;
    }

    public Offer.Status getOfferStatus() {
        return offerStatus;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Result")) {
                    result = ResponseParser.enumValue(Result.class, parser.nextText().trim(), Result.Unknown);
                } else if (n.equalsIgnoreCase("OfferStatus")) {
                    offerStatus = ResponseParser.enumValue(Offer.Status.class, parser.nextText().trim(), Offer.Status.Unknown);
                } else if (n.equalsIgnoreCase("Appointment")) {
                    appointment = new Appointment();
                    appointment.parse(parser, "Appointment");
                }
            }
            eventType = parser.next();
        }
    }
}
