/*
 * Maps each PaymentTypeKind ordinal to a switch key: BILL_PAYMENT gives 1, VISIT_PAYMENT 2,
 * RX_REFILL 3, and any other kind 0.
 */
package epic.mychart.android.library.billing;

class PaymentTypeSwitchMap {
    static final int[] TYPES = new int[PaymentContext.PaymentTypeKind.values().length];

    static {
        // Catching NoSuchFieldError means a missing constant leaves its slot at 0 instead of
        // failing class initialization.
        try {
            TYPES[PaymentContext.PaymentTypeKind.BILL_PAYMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            TYPES[PaymentContext.PaymentTypeKind.VISIT_PAYMENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            TYPES[PaymentContext.PaymentTypeKind.RX_REFILL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
