package epic.mychart.android.library.billing;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.DateFormatter;

import java.math.BigDecimal;
import java.util.Date;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One payment recently made on a guarantor account.
 */
public class RecentPayment implements IParcelable {

    public static final Creator<RecentPayment> CREATOR = new RecentPaymentCreator();

    private Date paymentDate;
    private String description;
    private String details;
    private BigDecimal amount;

    public RecentPayment() {
    }

    RecentPayment(Parcel parcel) {
        long date = parcel.readLong();
        paymentDate = date == Long.MIN_VALUE ? null : new Date(date);
        description = parcel.readString();
        details = parcel.readString();
        amount = (BigDecimal) parcel.readSerializable();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("PaymentDate")) {
                    paymentDate = DateFormatter.parseDate(parser.nextText());
                } else if (tag.equalsIgnoreCase("Description")) {
                    description = parser.nextText();
                } else if (tag.equalsIgnoreCase("Details")) {
                    details = parser.nextText();
                } else if (tag.equalsIgnoreCase("Amount")) {
                    amount = new BigDecimal(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(paymentDate == null ? Long.MIN_VALUE : paymentDate.getTime());
        dest.writeString(description);
        dest.writeString(details);
        dest.writeSerializable(amount);
    }
}
