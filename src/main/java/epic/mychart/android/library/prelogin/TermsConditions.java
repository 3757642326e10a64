package epic.mychart.android.library.prelogin;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.general.TermsConditionsStatus;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The organisation's terms and conditions, read from the TermsConditions element: the document
 * (HTML) and why it is shown.
 */
public class TermsConditions implements IXmlParsable {
    private String text;
    private TermsConditionsStatus status = TermsConditionsStatus.DONOTSHOW;

    public String getText() {
        return text;
    }

    public TermsConditionsStatus getStatus() {
        return status;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();

        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (ResponseParser.getTagName(parser)) {
                    case "Text": text = parser.nextText(); break;
                    case "Status": status = TermsConditionsStatus.fromValue(parser.nextText()); break;
                }
            }
            eventType = parser.next();
        }
    }
}
