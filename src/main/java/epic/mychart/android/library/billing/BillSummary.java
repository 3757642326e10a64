package epic.mychart.android.library.billing;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The billing summary of one guarantor account, of one billing system type.
 */
public class BillSummary implements IParcelable {

    public static final Creator<BillSummary> CREATOR = new BillSummaryCreator();

    /**
     * The billing system of an account: professional, hospital or single billing office.
     */
    public enum BillSummaryType {
        PB,
        HB,
        SBO
    }

    private BillSummaryType type;
    private String accountId;
    private String name;
    private BigDecimal balance;

    public BillSummary() {
    }

    BillSummary(Parcel parcel) {
        int type = parcel.readInt();
        this.type = type < 0 ? null : BillSummaryType.values()[type];
        accountId = parcel.readString();
        name = parcel.readString();
        balance = (BigDecimal) parcel.readSerializable();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Type")) {
                    type = ResponseParser.enumValue(BillSummaryType.class, parser.nextText().trim(), type);
                } else if (tag.equalsIgnoreCase("AccountID")) {
                    accountId = parser.nextText().trim();
                } else if (tag.equalsIgnoreCase("Name")) {
                    name = parser.nextText().trim();
                } else if (tag.equalsIgnoreCase("Balance")) {
                    balance = new BigDecimal(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }

    public BillSummaryType getType() {
        return type;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(accountId);
        dest.writeString(name);
        dest.writeSerializable(balance);
    }
}
