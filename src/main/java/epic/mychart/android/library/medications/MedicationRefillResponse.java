package epic.mychart.android.library.medications;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to a refill request: the refill state of the medications now, and the
 * payment when one was made with the request.
 */
public class MedicationRefillResponse implements IXmlParsable, Serializable {
    private transient ArrayList<Medication> medications;
    private PaymentResponse paymentResponse;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Medications")) {
                    medications = ResponseParser.parseList(parser, "Medication", "Medications", Medication.class).getItems();
                } else if (tag.equalsIgnoreCase("PaymentResponse")) {
                    paymentResponse = new PaymentResponse();
                    paymentResponse.parse(parser, "PaymentResponse");
                }
            }
            eventType = parser.next();
        }
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }
}
