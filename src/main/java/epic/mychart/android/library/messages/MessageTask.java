/*
 * Holds one task read from a message response and carries it between Android components as a
 * Parcelable. parse fills the fields from the child elements of the task element. writeToParcel
 * and the Parcel constructor move the same five fields in one fixed order, so the two must change
 * together.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * Represents a task entity in a Message.
 */
public class MessageTask implements IXmlParsable, Parcelable{
    private String name;
    private String objectId;
    private int type;
    private boolean completed;
    private String ticketId;
    public MessageTask() {
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order: name, objectId, type,
        // completed, ticketId.
        dest.writeString(name);
        dest.writeString(objectId);
        dest.writeInt(type);
        // The boolean travels as a one-element array, so the constructor reads it back into an
        // array of length one.
        dest.writeBooleanArray(new boolean[]{completed});
        dest.writeString(ticketId);
    }

    public MessageTask(Parcel input) {
        name = input.readString();
        objectId = input.readString();
        type = input.readInt();
        boolean[] b = new boolean[1];
        input.readBooleanArray(b);
        completed = b[0];
        ticketId = input.readString();
    }

    /**
     * Used by the Android Parcelable framework to rebuild instances from a Parcel.
     */
    public static final Creator<MessageTask> CREATOR = new MessageTaskCreator();

    private void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        // Reads events until the parser leaves the named element. Tag names are matched ignoring
        // case, unknown tags are skipped, and fields whose tag is absent keep their current
        // values.
        while (ResponseParser.isInsideElement(parser,eventType,elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = ResponseParser.getElementName(parser);

                if (n.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                }else if (n.equalsIgnoreCase("ObjectID")) {
                    setObjectId(parser.nextText());
                }else if (n.equalsIgnoreCase("IsCompleted")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, including empty, gives false.
                    setCompleted(Boolean.valueOf(parser.nextText()));
                }else if (n.equalsIgnoreCase("Type")) {
                    // A non-numeric value leaves type unchanged, so it stays 0 unless an earlier
                    // Type tag set it.
                    try{setType(Integer.parseInt(parser.nextText()));
                    }catch (NumberFormatException e){//Discard parsing errors
                    }
                }else if (n.equalsIgnoreCase("TicketId")) {
                    setTicketId(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

}
