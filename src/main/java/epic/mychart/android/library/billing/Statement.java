package epic.mychart.android.library.billing;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.DateFormatter;

import java.math.BigDecimal;
import java.util.Date;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One billing statement of a guarantor account: its date, amount, whether the patient has viewed it, and the ids that open its document.
 */
public class Statement implements IParcelable {

    public static final Creator<Statement> CREATOR = new StatementCreator();

    private String statementId;
    private String documentId;
    private Date statementDate;
    private BigDecimal amount;
    private boolean viewed;

    public Statement() {
    }

    Statement(Parcel parcel) {
        statementId = parcel.readString();
        documentId = parcel.readString();
        long date = parcel.readLong();
        statementDate = date == Long.MIN_VALUE ? null : new Date(date);
        amount = (BigDecimal) parcel.readSerializable();
        viewed = parcel.readInt() != 0;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("StatementID")) {
                    statementId = parser.nextText();
                } else if (tag.equalsIgnoreCase("DocumentID")) {
                    documentId = parser.nextText();
                } else if (tag.equalsIgnoreCase("StatementDate")) {
                    statementDate = DateFormatter.parseDate(parser.nextText());
                } else if (tag.equalsIgnoreCase("Amount")) {
                    amount = new BigDecimal(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("IsViewed")) {
                    viewed = Boolean.parseBoolean(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    public String getStatementId() {
        return statementId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public Date getStatementDate() {
        return statementDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isViewed() {
        return viewed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statementId);
        dest.writeString(documentId);
        dest.writeLong(statementDate == null ? Long.MIN_VALUE : statementDate.getTime());
        dest.writeSerializable(amount);
        dest.writeInt(viewed ? 1 : 0);
    }
}
