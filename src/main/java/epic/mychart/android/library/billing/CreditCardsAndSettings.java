package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * The cards stored on the account and whether the organisation lets them be offered for payments.
 */
public class CreditCardsAndSettings implements IParcelable {

    public static final Parcelable.Creator<CreditCardsAndSettings> CREATOR = new Parcelable.Creator<CreditCardsAndSettings>() {
        @Override
        public CreditCardsAndSettings createFromParcel(Parcel in) {
            return new CreditCardsAndSettings(in);
        }

        @Override
        public CreditCardsAndSettings[] newArray(int size) {
            return new CreditCardsAndSettings[size];
        }
    };

    private final ArrayList<CreditCard> creditCards = new ArrayList<>();
    private boolean showStoredCards;

    public CreditCardsAndSettings() {
    }

    CreditCardsAndSettings(Parcel in) {
        in.readTypedList(creditCards, CreditCard.CREATOR);
        showStoredCards = in.readInt() == 1;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("CreditCard")) {
                    CreditCard card = new CreditCard();
                    card.parse(parser, "CreditCard");
                    creditCards.add(card);
                } else if (tag.equalsIgnoreCase("ShowStoredCards")) {
                    showStoredCards = Boolean.parseBoolean(parser.nextText().trim());
                }
            }
            eventType = parser.next();
        }
    }

    public ArrayList<CreditCard> getCreditCards() {
        return creditCards;
    }

    public boolean shouldShowStoredCards() {
        return showStoredCards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(creditCards);
        dest.writeInt(showStoredCards ? 1 : 0);
    }
}
