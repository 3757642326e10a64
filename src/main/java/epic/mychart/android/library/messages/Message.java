package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A message of the message center, with the organization it came from and whether it can be
 * answered.
 */
public class Message implements IParcelable {

    /**
     * The kinds of message that the compose screen can write.
     */
    public enum MessageType {
        kMessageTypeMedicalAdvice,
        kMessageTypeCustomerService
    }

    private String messageId;
    private OrganizationInfo organization;
    private boolean canReply;
    private String subject;
    private String from;
    private String date;
    private String body;
    private boolean read;
    private boolean prefillReply;
    private boolean hasAttachments;
    private ArrayList<MessageTask> tasks = new ArrayList<>();
    private boolean tasksEnabled;

    public Message() {}

    public Message(Parcel in) {
        messageId = in.readString();
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        canReply = in.readByte() != 0;
        subject = in.readString();
        from = in.readString();
        date = in.readString();
        body = in.readString();
        read = in.readByte() != 0;
        prefillReply = in.readByte() != 0;
        hasAttachments = in.readByte() != 0;
        in.readTypedList(tasks, MessageTask.CREATOR);
        tasksEnabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeParcelable(organization, flags);
        dest.writeByte((byte) (canReply ? 1 : 0));
        dest.writeString(subject);
        dest.writeString(from);
        dest.writeString(date);
        dest.writeString(body);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (prefillReply ? 1 : 0));
        dest.writeByte((byte) (hasAttachments ? 1 : 0));
        dest.writeTypedList(tasks);
        dest.writeByte((byte) (tasksEnabled ? 1 : 0));
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getMessageId() {
        return messageId;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    public String getSubject() {
        return subject;
    }

    public String getFrom() {
        return from;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean canReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    /**
     * @return Whether a reply starts with the text the server gives for it.
     */
    public boolean shouldPrefillReply() {
        return prefillReply;
    }

    public boolean hasAttachments() {
        return hasAttachments;
    }

    /**
     * @return The tasks the message asks the patient to do (such as scheduling a visit).
     */
    public ArrayList<MessageTask> getTasks() {
        return tasks;
    }

    /**
     * @return Whether the message's tasks can still be done.
     */
    public boolean areTasksEnabled() {
        return tasksEnabled;
    }

    @Override
    public void parse(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(elementName))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();

                if (n.equalsIgnoreCase("ID")) {
                    messageId = parser.nextText();
                } else if (n.equalsIgnoreCase("CanReply")) {
                    canReply = Boolean.parseBoolean(parser.nextText());
                } else if (n.equalsIgnoreCase("Subject")) {
                    subject = parser.nextText();
                } else if (n.equalsIgnoreCase("From")) {
                    from = parser.nextText();
                } else if (n.equalsIgnoreCase("Date")) {
                    date = parser.nextText();
                } else if (n.equalsIgnoreCase("Body")) {
                    body = parser.nextText();
                } else if (n.equalsIgnoreCase("Read")) {
                    read = Boolean.parseBoolean(parser.nextText());
                } else if (n.equalsIgnoreCase("PrefillReply")) {
                    prefillReply = Boolean.parseBoolean(parser.nextText());
                } else if (n.equalsIgnoreCase("HasAttachments")) {
                    hasAttachments = Boolean.parseBoolean(parser.nextText());
                } else if (n.equalsIgnoreCase("TasksEnabled")) {
                    tasksEnabled = Boolean.parseBoolean(parser.nextText());
                } else if (n.equalsIgnoreCase("Tasks")) {
                    tasks = ResponseParser.parseList(parser, "Task", "Tasks", MessageTask.class).getItems();
                }
            }
            eventType = parser.next();
        }
    }
}
