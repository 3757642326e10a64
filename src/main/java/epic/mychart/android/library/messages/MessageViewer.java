/*
 * Records one viewer of a message: a name, an object id and an optional read date. It is parsed
 * from a response element and moved through Parcels. Two viewers count as equal when their object
 * ids match.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageViewer implements IParcelable{
    private String name;
    private Date readDate;
    private String objectId;

    public MessageViewer(){}

    public MessageViewer(Parcel in) {
        name = in.readString();
        objectId = in.readString();
        long time = in.readLong();
        // -1 marks a missing read date
        if(time != -1){
            readDate = new Date(time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(objectId);
        // Fields go out in the order the Parcel constructor reads them: name, objectId, then the
        // read date as epoch milliseconds.
        dest.writeLong(readDate == null ? -1 : readDate.getTime());
    }

    public static final Parcelable.Creator<MessageViewer> CREATOR = new MessageViewerCreator();

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof MessageViewer)){
            return false;
        }
        MessageViewer comparisonViewer = (MessageViewer) obj;
        // Only objectId is compared, so two viewers with the same id but different names or read
        // dates are equal.
        return objectId.equals(comparisonViewer.getObjectId());
    }

    public void setReadDate(Date date) {
        readDate = date;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        // Loops until the parser leaves the named element, filling fields from the Name, ObjectID
        // and ReadDate tags matched ignoring case. Other tags are skipped, and fields whose tag is
        // absent keep their current values.
        while (ResponseParser.isInsideElement(parser,eventType,elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = ResponseParser.getElementName(parser);

                if (n.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                }else if (n.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                }else if (n.equalsIgnoreCase("ReadDate")) {
                    // The text is converted by DateFormatter.parseDate and stored exactly as that
                    // call returns it.
                    setReadDate(DateFormatter.parseDate(parser.nextText()));
                }
            }
            eventType = parser.next();
        }
    }

    public MessageViewer(String name, String objectId){
        this.name = name;
        this.objectId = objectId;
    }
}
