package epic.mychart.android.library.billing;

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
}
