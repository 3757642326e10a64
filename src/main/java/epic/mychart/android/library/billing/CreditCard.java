package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

/**
 * A payment card: one stored on the account (with its server id) or one entered for a payment
 * (id -1, sent with its details).
 */
public class CreditCard implements IParcelable {

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    private int cardId = -1;
    private String cardType;
    private String number;
    private String lastFourDigits;
    private String expirationMonth;
    private String expirationYear;
    private String securityCode;
    private boolean stored;

    public CreditCard() {
    }

    CreditCard(int cardId, String cardType, String lastFourDigits, String expirationMonth, String expirationYear) {
        this.cardId = cardId;
        this.cardType = cardType;
        this.lastFourDigits = lastFourDigits;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    CreditCard(Parcel in) {
        cardId = in.readInt();
        cardType = in.readString();
        number = in.readString();
        lastFourDigits = in.readString();
        expirationMonth = in.readString();
        expirationYear = in.readString();
        securityCode = in.readString();
        stored = in.readInt() == 1;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("CardID")) {
                    cardId = Integer.parseInt(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("CardType")) {
                    cardType = parser.nextText().trim();
                } else if (tag.equalsIgnoreCase("LastFourDigits")) {
                    lastFourDigits = parser.nextText().trim();
                } else if (tag.equalsIgnoreCase("ExpirationMonth")) {
                    expirationMonth = parser.nextText().trim();
                } else if (tag.equalsIgnoreCase("ExpirationYear")) {
                    expirationYear = parser.nextText().trim();
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * @return The card's details as elements of a payment request.
     */
    public String toXml() {
        return ResponseParser.openTag("CreditCard")
                + ResponseParser.element("CardType", cardType)
                + ResponseParser.element("CardNumber", number)
                + ResponseParser.element("ExpirationMonth", expirationMonth)
                + ResponseParser.element("ExpirationYear", expirationYear)
                + ResponseParser.closeTag("CreditCard");
    }

    public int getCardId() {
        return cardId;
    }

    public CardType getCardType() {
        return new CardType(cardType);
    }

    /**
     * @return Whether a card entered for a payment is to be kept on the account.
     */
    public boolean isStored() {
        return stored;
    }

    /**
     * Writes the card's details as elements of the request.
     */
    public void addCardDetails(XmlRequestBuilder request) throws IOException {
        request.addElement("CardType", cardType);
        request.addElement("CardNumber", number);
        request.addElement("ExpirationMonth", expirationMonth);
        request.addElement("ExpirationYear", expirationYear);
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeString(cardType);
        dest.writeString(number);
        dest.writeString(lastFourDigits);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeString(securityCode);
        dest.writeInt(stored ? 1 : 0);
    }

    /**
     * The card's type (e.g. "Visa") as the server names it; it reads as that name.
     */
    public static final class CardType {
        private final String id;

        CardType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
