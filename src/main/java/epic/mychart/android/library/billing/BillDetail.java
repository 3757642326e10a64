package epic.mychart.android.library.billing;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The details of one billing account: its summary, statements, recent payments and payment plan.
 */
public class BillDetail implements IXmlParsable {

    private BillSummary accountDetails;
    private final StatementInfo statementInfo = new StatementInfo();
    private final ArrayList<RecentPayment> recentPayments = new ArrayList<>();
    private PaymentPlan paymentPlan;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("BillSummary")) {
                    accountDetails = new BillSummary();
                    accountDetails.parse(parser, tag);
                } else if (tag.equalsIgnoreCase("Statement")) {
                    Statement statement = new Statement();
                    statement.parse(parser, tag);
                    statementInfo.statements.add(statement);
                } else if (tag.equalsIgnoreCase("RecentPayment")) {
                    RecentPayment payment = new RecentPayment();
                    payment.parse(parser, tag);
                    recentPayments.add(payment);
                } else if (tag.equalsIgnoreCase("PaymentPlan")) {
                    paymentPlan = new PaymentPlan();
                    paymentPlan.parse(parser, tag);
                }
            }
            eventType = parser.next();
        }
    }

    public BillSummary getAccountDetails() {
        return accountDetails;
    }

    public StatementInfo getStatementInfo() {
        return statementInfo;
    }

    public List<RecentPayment> getRecentPayments() {
        return recentPayments;
    }

    public PaymentPlan getPaymentPlan() {
        return paymentPlan;
    }

    /**
     * The account's statements, newest first.
     */
    public static class StatementInfo {
        private final ArrayList<Statement> statements = new ArrayList<>();

        public ArrayList<Statement> getStatements() {
            return statements;
        }
    }
}
