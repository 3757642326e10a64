package epic.mychart.android.library.billing;

import android.os.Parcel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The server's answer to marking a statement viewed.
 */
public class StatementViewedStatusResponse implements IParcelable {

    public static final Creator<StatementViewedStatusResponse> CREATOR = new StatementViewedStatusResponseCreator();

    private boolean success;

    public StatementViewedStatusResponse() {
    }

    StatementViewedStatusResponse(Parcel parcel) {
        success = parcel.readInt() == 1;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equalsIgnoreCase("Success")) {
                success = Boolean.parseBoolean(parser.nextText().trim());
            }
            eventType = parser.next();
        }
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success ? 1 : 0);
    }
}
