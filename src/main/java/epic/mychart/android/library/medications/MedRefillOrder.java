package epic.mychart.android.library.medications;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.math.BigDecimal;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * What the refill of one medication costs, when the server knows.
 */
public class MedRefillOrder implements IXmlParsable {
    private String medicationId;
    private BigDecimal amount;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("MedicationID")) {
                    medicationId = parser.nextText();
                } else if (tag.equalsIgnoreCase("Amount")) {
                    String text = parser.nextText().trim();
                    amount = text.isEmpty() ? null : new BigDecimal(text);
                }
            }
            eventType = parser.next();
        }
    }

    public String getMedicationId() {
        return medicationId;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
