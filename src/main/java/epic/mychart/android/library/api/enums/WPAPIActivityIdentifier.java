package epic.mychart.android.library.api.enums;

import android.net.Uri;

/**
 * Identifies a MyChart screen that the hosting application can open. Each screen is a nested
 * subclass; its deepLinkUrl is the epichttp link that WPAPIActivity.makeIntentForActivity turns
 * into an Intent.
 */
public abstract class WPAPIActivityIdentifier {

    private static final String SCHEME = "epichttp";

    private final String mFeature;

    protected WPAPIActivityIdentifier(String feature) {
        mFeature = feature;
    }

    /**
     * Query parameters of the link; subclasses with arguments add theirs.
     */
    protected void appendParameters(Uri.Builder builder) {
    }

    /**
     * @return The epichttp link for the screen, e.g. epichttp://billing/summary.
     */
    public String deepLinkUrl() {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).encodedAuthority(mFeature);
        appendParameters(builder);
        return builder.build().toString();
    }

    protected static void appendIfPresent(Uri.Builder builder, String name, String value) {
        if (value != null && !value.isEmpty()) {
            builder.appendQueryParameter(name, value);
        }
    }

    public static class EcheckIn extends WPAPIActivityIdentifier {
        private final String mCsn;
        private final boolean mFromArrival;

        public EcheckIn(String csn, boolean fromArrival) {
            super("echeckin");
            mCsn = csn;
            mFromArrival = fromArrival;
        }

        @Override
        protected void appendParameters(Uri.Builder builder) {
            appendIfPresent(builder, "csn", mCsn);
            if (mFromArrival) {
                builder.appendQueryParameter("fromarrival", "1");
            }
        }
    }

    public static class OnDemandVideoVisit extends WPAPIActivityIdentifier {
        private final String mReason;

        public OnDemandVideoVisit(String reason) {
            super("telehealth");
            mReason = reason;
        }

        @Override
        protected void appendParameters(Uri.Builder builder) {
            appendIfPresent(builder, "reason", mReason);
        }
    }

    public static class Medications extends WPAPIActivityIdentifier {
        public Medications() {
            super("medications");
        }
    }

    public static class BillingPayment extends WPAPIActivityIdentifier {
        private final String mAccountId;
        private final String mAmount;

        public BillingPayment(String accountId, String amount) {
            super("billing/makepayment");
            mAccountId = accountId;
            mAmount = amount;
        }

        @Override
        protected void appendParameters(Uri.Builder builder) {
            appendIfPresent(builder, "accountid", mAccountId);
            appendIfPresent(builder, "amount", mAmount);
        }
    }

    public static class BillingSummary extends WPAPIActivityIdentifier {
        public BillingSummary() {
            super("billing/summary");
        }
    }

    public static class AccountSettings extends WPAPIActivityIdentifier {
        public AccountSettings() {
            super("accountsettings");
        }
    }

    public static class ChangePassword extends WPAPIActivityIdentifier {
        public ChangePassword() {
            super("changepassword");
        }
    }

    public static class CareTeam extends WPAPIActivityIdentifier {
        public CareTeam() {
            super("careteam");
        }
    }

    public static class TestResults extends WPAPIActivityIdentifier {
        public TestResults() {
            super("clinical/testresults");
        }
    }

    public static class ContactVerification extends WPAPIActivityIdentifier {
        public ContactVerification() {
            super("contactverification");
        }
    }

    public static class HealthSummary extends WPAPIActivityIdentifier {
        public HealthSummary() {
            super("healthsummary");
        }
    }

    public static class EmailVerification extends WPAPIActivityIdentifier {
        public EmailVerification() {
            super("emailverification");
        }
    }

    public static class Messages extends WPAPIActivityIdentifier {
        public Messages() {
            super("messages");
        }
    }

    public static class ToDo extends WPAPIActivityIdentifier {
        public ToDo() {
            super("todo");
        }
    }

    public static class Scheduling extends WPAPIActivityIdentifier {
        public Scheduling() {
            super("scheduling");
        }
    }
}
