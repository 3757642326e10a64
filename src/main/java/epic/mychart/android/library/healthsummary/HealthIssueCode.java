package epic.mychart.android.library.healthsummary;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The diagnosis code of an external health issue: its value in a code set, e.g. J45 in ICD10.
 */
public class HealthIssueCode implements IParcelable {

    public static final Creator<HealthIssueCode> CREATOR = new HealthIssueCodeParcelCreator();

    private String codeValue;
    private String codeSet;

    public HealthIssueCode() {
    }

    HealthIssueCode(Parcel source) {
        codeValue = source.readString();
        codeSet = source.readString();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("CodeValue")) {
                    codeValue = parser.nextText();
                } else if (tag.equalsIgnoreCase("CodeSet")) {
                    codeSet = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public String getCodeValue() {
        return codeValue;
    }

    public String getCodeSet() {
        return codeSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeValue);
        dest.writeString(codeSet);
    }
}
