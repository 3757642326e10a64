package epic.mychart.android.library.alerts.models;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An alert as the server sends it, before it becomes the model of its type: type, count, priority,
 * sort value, the patient it is for and its details.
 */
public class DummyAlert implements IXmlParsable {

    private AlertType mType;
    private int mCount;
    private int mPriority;
    private int mSortValue;
    private int mPatientIndex;
    private final AlertInfo mAlertInfo = new AlertInfo();

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Type")) {
                    try {
                        mType = AlertType.valueOf(parser.nextText().trim());
                    } catch (IllegalArgumentException e) {
                        mType = null;
                    }
                } else if (tag.equalsIgnoreCase("Count")) {
                    mCount = toInt(parser.nextText());
                } else if (tag.equalsIgnoreCase("Priority")) {
                    mPriority = toInt(parser.nextText());
                } else if (tag.equalsIgnoreCase("SortValue")) {
                    mSortValue = toInt(parser.nextText());
                } else if (tag.equalsIgnoreCase("PatientIndex")) {
                    mPatientIndex = toInt(parser.nextText());
                } else if (tag.equalsIgnoreCase("AlertInfo")) {
                    mAlertInfo.parse(parser, "AlertInfo");
                }
            }
            eventType = parser.next();
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public AlertType getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getSortValue() {
        return mSortValue;
    }

    public int getPatientIndex() {
        return mPatientIndex;
    }

    public AlertInfo getAlertInfo() {
        return mAlertInfo;
    }
}
