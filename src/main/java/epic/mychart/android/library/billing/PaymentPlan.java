package epic.mychart.android.library.billing;

import android.os.Parcel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.math.BigDecimal;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * A billing account's payment plan: the amount due each month and what is left to pay.
 */
public class PaymentPlan implements IParcelable {

    public static final Creator<PaymentPlan> CREATOR = new PaymentPlanCreator();

    private BigDecimal monthlyAmount;
    private BigDecimal remainingAmount;

    public PaymentPlan() {
    }

    PaymentPlan(Parcel parcel) {
        monthlyAmount = (BigDecimal) parcel.readSerializable();
        remainingAmount = (BigDecimal) parcel.readSerializable();
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("MonthlyAmount")) {
                    monthlyAmount = new BigDecimal(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("RemainingAmount")) {
                    remainingAmount = new BigDecimal(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }

    public BigDecimal getMonthlyAmount() {
        return monthlyAmount;
    }

    public BigDecimal getRemainingAmount() {
        return remainingAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(monthlyAmount);
        dest.writeSerializable(remainingAmount);
    }
}
