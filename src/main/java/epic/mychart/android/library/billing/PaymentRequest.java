/*
 * Builds the PaymentRequest XML for a payment tied to an appointment contact. Setters fill the
 * fields, and toRequestXml writes them in a fixed order. The order is: contact ID, pharmacy ID,
 * the amount when set, the card ID when not -1, any directly entered card's XML, the store-card
 * flag, CVV, workflow ordinal, and the transaction type when not -1.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.XmlNamespaces;

import java.math.BigDecimal;

// Request data sent to the server for a payment attempt.
public class PaymentRequest {

    /**
     * -1 marks an unset transaction type, and the element is then left out.
     */
    private int transactionType = -1;
    private String appointmentContactId;
    private String cvv;
    private CreditCard creditCard;
    private boolean storeCard = false;
    private BigDecimal amount;
    private BillPaymentRequest.BillType billType;
    /**
     * -1 marks no stored card, and CardID is then left out.
     */
    private int cardId = -1;
    private String pharmacyId = "";

    /**
     * Sets the contact ID of the appointment to be paid.
     */
    public void setAppointmentContactId(String transactionId) {
        this.appointmentContactId = transactionId;
    }

    /**
     * Returns the contact ID of the appointment to be paid.
     */
    public String getAppointmentContactId() {
        return appointmentContactId;
    }

    public int getCardId() {
        return cardId;
    }

    public String getCvv() {
        return cvv;
    }

    public String getPharmacyId() {
        return pharmacyId;
    }

    public int getTransactionType() {
        return transactionType;
    }

    //Convert the object to request XML
    public String toRequestXml() {
        // billType must be set first, because its ordinal is always written. The amount, unlike in
        // BillPaymentRequest, may stay null.
        StringBuilder request = new StringBuilder();
        request.append(ResponseParser.startTag("PaymentRequest",
                XmlNamespaces.Namespace.MyChart_2012_Service));

        request.append(ResponseParser.element("AppointmentContactID",
                getAppointmentContactId()));

        request.append(ResponseParser.element("PharmacyID",
                getPharmacyId()));

        // A null amount drops the Amount element instead of failing.
        if (getAmount() != null) {
            request.append(ResponseParser.element("Amount", getAmount().toString()));
        }

        if (cardId != -1) {
            request.append(ResponseParser.element("CardID", Integer.toString(getCardId())));
        }

        // If both a stored card ID and a card are set, both are written; nothing here picks
        // between them.
        if (creditCard != null) {
            request.append(creditCard.toXml());
        }

        request.append(ResponseParser.element("StoreCard",
                Boolean.toString(isStoreCard())));

        request.append(ResponseParser.element("Cvv",
                getCvv()));

        // The bill type is sent as its ordinal value
        request.append(ResponseParser.element("Workflow", Integer.toString(billType.ordinal())));

        if (transactionType != -1) {
            request.append(ResponseParser.element("TransactionType", Integer.toString(getTransactionType())));
        }

        request.append(ResponseParser.endTag("PaymentRequest"));

        return request.toString();
    }

    public boolean isStoreCard() {
        return storeCard;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public void setStoreCard(boolean storeCard) {
        this.storeCard = storeCard;
    }

    public void setBillType(BillPaymentRequest.BillType billType) {
        this.billType = billType;
    }
}
