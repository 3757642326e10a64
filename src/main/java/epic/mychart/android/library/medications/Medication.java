package epic.mychart.android.library.medications;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * One medication of the active patient's list: how to take it, who prescribed it, and the order
 * a refill is requested for with its refill state.
 */
public class Medication implements IXmlParsable {
    String mId;
    String mName;
    String mCommonName;
    String mInstructions;
    String mPrescriber;
    private String mOrderId;
    private String mLastUpdateInstant;
    private String mRefillStatus;
    private String mRefillStatusMessage;
    private boolean mRefillRequested;
    private boolean mRefillable;
    private boolean mPossibleDuplicate;

    public Medication() {
    }

    /**
     * A medication as a visit summary lists it: its name, and whether it may duplicate another.
     */
    public Medication(String name, boolean possibleDuplicate) {
        mName = name;
        mPossibleDuplicate = possibleDuplicate;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ID")) {
                    mId = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name")) {
                    mName = parser.nextText();
                } else if (tag.equalsIgnoreCase("CommonName")) {
                    mCommonName = parser.nextText();
                } else if (tag.equalsIgnoreCase("Instructions")) {
                    mInstructions = parser.nextText();
                } else if (tag.equalsIgnoreCase("Prescriber")) {
                    mPrescriber = parser.nextText();
                } else if (tag.equalsIgnoreCase("OrderID")) {
                    mOrderId = parser.nextText();
                } else if (tag.equalsIgnoreCase("LastUpdateInstant")) {
                    mLastUpdateInstant = parser.nextText();
                } else if (tag.equalsIgnoreCase("RefillStatus")) {
                    mRefillStatus = parser.nextText();
                } else if (tag.equalsIgnoreCase("RefillStatusMessage")) {
                    mRefillStatusMessage = parser.nextText();
                } else if (tag.equalsIgnoreCase("RefillRequested")) {
                    mRefillRequested = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("Refillable")) {
                    mRefillable = Boolean.parseBoolean(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }

    public String getId() {
        return mId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getLastUpdateInstant() {
        return mLastUpdateInstant;
    }

    public void setLastUpdateInstant(String lastUpdateInstant) {
        mLastUpdateInstant = lastUpdateInstant;
    }

    public String getRefillStatus() {
        return mRefillStatus;
    }

    public void setRefillStatus(String refillStatus) {
        mRefillStatus = refillStatus;
    }

    public String getRefillStatusMessage() {
        return mRefillStatusMessage;
    }

    public void setRefillStatusMessage(String refillStatusMessage) {
        mRefillStatusMessage = refillStatusMessage;
    }

    public boolean isRefillRequested() {
        return mRefillRequested;
    }

    public void setRefillRequested(boolean refillRequested) {
        mRefillRequested = refillRequested;
    }

    public boolean isRefillable() {
        return mRefillable;
    }

    public void setRefillable(boolean refillable) {
        mRefillable = refillable;
    }

    public boolean isPossibleDuplicate() {
        return mPossibleDuplicate;
    }

    @Override
    public String toString() {
        return mName == null ? "" : mName;
    }

    /**
     * Two copies of a medication, e.g. the list's and a refill answer's, are the same medication
     * when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Medication && mId != null && mId.equals(((Medication) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
