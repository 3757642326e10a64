package epic.mychart.android.library.billing;

import java.math.BigDecimal;

/**
 * A class to represent a single account payment in an overall payment request.
 *
 */
public class PaymentItem {
    /**
     * One account's share of a payment; the single-argument constructor leaves amount null.
     */
    private String accountId;
    private BigDecimal amount;

    /**
     * Create a new PaymentItem representing a payment applied to the given account.
     *
     * @param accountId AccountID where to apply the payment.
     * @param amount Amount of the payment for the given account.
     */
    public PaymentItem(String accountId, BigDecimal amount) {
        this.accountId = accountId;
        this.amount = amount;
    }

    /**
     * Get the transaction amount for this payment.
     * @return Payment amount.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Create a new PaymentItem representing a payment applied to the given account.
     *
     * @param accountId AccountID where to apply the payment.
     */
    public PaymentItem(String accountId) {
        // The amount stays null here, so getAmount can return null for items built this way.
        this.accountId = accountId;
    }
}
