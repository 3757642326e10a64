package epic.mychart.android.library.billing;

import android.os.Parcel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The billing accounts the signed-in account can pay, each with its balance.
 */
public class BillingAccountsSummary implements IParcelable {

    public static final Creator<BillingAccountsSummary> CREATOR = new BillingAccountsSummaryCreator();

    private final ArrayList<BillSummary> accounts = new ArrayList<>();

    public BillingAccountsSummary() {
    }

    BillingAccountsSummary(Parcel parcel) {
        parcel.readTypedList(accounts, BillSummary.CREATOR);
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equalsIgnoreCase("BillSummary")) {
                BillSummary account = new BillSummary();
                account.parse(parser, "BillSummary");
                accounts.add(account);
            }
            eventType = parser.next();
        }
    }

    public List<BillSummary> getAccounts() {
        return accounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(accounts);
    }
}
