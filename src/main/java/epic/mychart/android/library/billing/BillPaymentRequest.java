/*
 * Holds one bill payment and turns it into a BillPaymentRequest XML element for the service.
 * Callers fill it through setters and then call toRequestXml. That call writes the account ID,
 * amount, store-card flag, CVV and workflow every time. It adds the card ID and the transaction
 * type only when they differ from their -1 defaults.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.XmlNamespaces;

import java.math.BigDecimal;

public class BillPaymentRequest {

    private BillType billType;
    /**
     * -1 means unset, and toRequestXml then leaves out TransactionType.
     */
    private int transactionType = -1;
    private String billingAccountId;
    private String cvv;
    private CreditCard creditCard;
    private boolean storeCard = false;
    private BigDecimal amount;
    /**
     * -1 means no stored card was chosen, and CardID is then left out.
     */
    private int cardId = -1;

    /**
     * Sets the ID of the billing account to be paid.
     */
    public void setBillingAccountId(String accountId) {
        this.billingAccountId = accountId;
    }

    /**
     * Returns the ID of the billing account to be paid.
     */
    public String getBillingAccountId() {
        return billingAccountId;
    }

    public int getCardId() {
        return cardId;
    }

    public String getCvv() {
        return cvv;
    }

    public int getTransactionType() {
        return transactionType;
    }

    //Convert the object to request XML
    public String toRequestXml() {

        // Both amount and billType must be set before this runs, because it calls toString on the
        // amount and ordinal on the bill type unconditionally. The elements are appended in a
        // fixed order.
        StringBuilder request = new StringBuilder();
        request.append(ResponseParser.startTag("BillPaymentRequest",
                XmlNamespaces.Namespace.MyChart_2012_Service));

        request.append(ResponseParser.element("BillingAccountID",
                getBillingAccountId()));

        request.append(ResponseParser.element("Amount", getAmount().toString()));

        if (cardId != -1) {
            request.append(ResponseParser.element("CardID", Integer.toString(getCardId())));
        }

        // A card entered directly is written through its own toXml. If a card ID is also set, both
        // are written.
        if (creditCard != null) {
            request.append(creditCard.toXml());
        }

        request.append(ResponseParser.element("StoreCard", Boolean.toString(isStoreCard())));

        request.append(ResponseParser.element("Cvv", getCvv()));

        // The bill type is sent as its ordinal value
        request.append(ResponseParser.element("Workflow", Integer.toString(billType.ordinal())));

        if (transactionType != -1) {
            request.append(ResponseParser.element("TransactionType", Integer.toString(getTransactionType())));
        }

        request.append(ResponseParser.endTag("BillPaymentRequest"));

        return request.toString();
    }

    public boolean isStoreCard() {
        return storeCard;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setCvv(String cvv2) {
        this.cvv = cvv2;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCreditCard(CreditCard card) {
        this.creditCard = card;
    }

    public void setStoreCard(boolean storeCard) {
        this.storeCard = storeCard;
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    /**
     * The constants are declared in value order, so each ordinal equals its value. For example,
     * HospitalBill has ordinal 2 and value 2, and the Workflow element carries 2.
     */
    public enum BillType {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value;

        BillType(int value) {
            this.value = value;
        }
    }

    public BillPaymentRequest() {
    }
}
