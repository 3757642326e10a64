package epic.mychart.android.library.billing;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to a payment: whether it went through, its confirmation number and what is
 * left to pay.
 */
public class PaymentResponse implements IXmlParsable, Serializable {

    public enum PaymentResponseStatus {
        Success,
        Declined,
        Failed
    }

    private PaymentResponseStatus status;
    private String confirmationNumber;
    private BigDecimal remainingBalance;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Status")) {
                    status = ResponseParser.enumValue(PaymentResponseStatus.class, parser.nextText().trim(), status);
                } else if (tag.equalsIgnoreCase("ConfirmationNumber")) {
                    confirmationNumber = parser.nextText().trim();
                } else if (tag.equalsIgnoreCase("RemainingBalance")) {
                    remainingBalance = new BigDecimal(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }

    public PaymentResponseStatus getStatus() {
        return status;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public BigDecimal getRemainingBalance() {
        return remainingBalance;
    }
}
