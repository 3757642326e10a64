package epic.mychart.android.library.medications;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * What a refill at the selected pharmacy costs: each order and the amounts due.
 */
public class MedRefillPaymentInfoResponse implements IXmlParsable {
    private BigDecimal totalAmount;
    private BigDecimal refillAmount;
    private ArrayList<MedRefillOrder> orders;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("TotalAmount")) {
                    totalAmount = amount(parser.nextText());
                } else if (tag.equalsIgnoreCase("RefillAmount")) {
                    refillAmount = amount(parser.nextText());
                } else if (tag.equalsIgnoreCase("Orders")) {
                    orders = ResponseParser.parseList(parser, "Order", "Orders", MedRefillOrder.class).getItems();
                }
            }
            eventType = parser.next();
        }
    }

    private static BigDecimal amount(String text) {
        return text.trim().isEmpty() ? null : new BigDecimal(text.trim());
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getRefillAmount() {
        return refillAmount;
    }

    public ArrayList<MedRefillOrder> getOrders() {
        return orders;
    }
}
