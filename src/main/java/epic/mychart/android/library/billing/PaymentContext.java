package epic.mychart.android.library.billing;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * What a payment is for; its ordinal travels to the payment screen in the "PaymentContext" extra.
 */
public final class PaymentContext {

    public enum PaymentTypeKind {
        BILL_PAYMENT,
        VISIT_PAYMENT,
        RX_REFILL
    }

    private PaymentContext() {
    }

    /**
     * @return Whether the signed-in user can pay in the app (the PAYMENTS security point).
     */
    public static boolean isPaymentEnabled() {
        return SessionUtil.hasFeature("PAYMENTS");
    }

    /**
     * @return The label of a card type as the server names it (e.g. "Visa").
     */
    public static int getPaymentTypeLabelRes(String cardTypeId) {
        String id = cardTypeId == null ? "" : cardTypeId.replace(" ", "").toLowerCase(java.util.Locale.ROOT);
        switch (id) {
            case "visa":
                return R.string.wp_billing_cardtype_visa;
            case "mastercard":
                return R.string.wp_billing_cardtype_mastercard;
            case "discover":
                return R.string.wp_billing_cardtype_discover;
            case "americanexpress":
                return R.string.wp_billing_cardtype_amex;
            default:
                return R.string.wp_billing_cardtype_other;
        }
    }
}
