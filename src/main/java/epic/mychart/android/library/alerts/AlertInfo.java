package epic.mychart.android.library.alerts;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The details of an alert, read from its AlertInfo element: the newest item's fields.
 */
public class AlertInfo implements IXmlParsable {

    /**
     * The fields an alert may carry, by their element names.
     */
    public enum Field {
        KEY,
        NAME,
        ACCOUNT,
        DATE,
        SUBJECT,
        PROVIDERNAME
    }

    private final Map<Field, String> mValues = new EnumMap<>(Field.class);

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser).toUpperCase(Locale.US);
                for (Field field : Field.values()) {
                    if (field.name().equals(tag)) {
                        mValues.put(field, parser.nextText());
                        break;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    public String getValue(Field field) {
        return mValues.get(field);
    }

    public String getSubject() {
        return getValue(Field.SUBJECT);
    }

    public String getProviderName() {
        return getValue(Field.PROVIDERNAME);
    }
}
