package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The server's answer to a request to open a video session: its status, and for an opened session
 * its id and the conference the visit screen connects to; for a refusal, the error.
 */
public class InitVideoResponse implements IXmlParsable, Parcelable {

    public enum Status {
        SUCCESS,
        CONFERENCE_FULL,
        ECHECK_IN_INCOMPLETE,
        OUTSIDE_WINDOW,
        HAS_DENY_JOINING_VISIT_SECURITY_POINT,
        RULE_PREVENTING_JOINING_VIDEO_VISIT,
        UNKNOWN
    }

    private Status status = Status.UNKNOWN;
    private String sessionId;
    private String conference;
    private String displayName;
    private VideoError error;

    public InitVideoResponse() {
    }

    protected InitVideoResponse(Parcel in) {
        status = Status.values()[in.readInt()];
        sessionId = in.readString();
        conference = in.readString();
        displayName = in.readString();
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccessful() {
        return status == Status.SUCCESS;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getConference() {
        return conference;
    }

    public String getDisplayName() {
        return displayName;
    }

    public VideoError getError() {
        return error;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(endTag))) {
            if (eventType == XmlPullParser.START_TAG) {
                String n = parser.getName();
                if (n.equalsIgnoreCase("Status")) {
                    status = ResponseParser.enumValue(Status.class, parser.nextText().trim(), Status.UNKNOWN);
                } else if (n.equalsIgnoreCase("SessionID")) {
                    sessionId = parser.nextText().trim();
                } else if (n.equalsIgnoreCase("Conference")) {
                    conference = parser.nextText().trim();
                } else if (n.equalsIgnoreCase("DisplayName")) {
                    displayName = parser.nextText();
                } else if (n.equalsIgnoreCase("Error")) {
                    error = new VideoError();
                    error.parse(parser, "Error");
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status.ordinal());
        dest.writeString(sessionId);
        dest.writeString(conference);
        dest.writeString(displayName);
    }

    public static final Creator<InitVideoResponse> CREATOR = new Creator<InitVideoResponse>() {
        @Override
        public InitVideoResponse createFromParcel(Parcel in) {
            return new InitVideoResponse(in);
        }

        @Override
        public InitVideoResponse[] newArray(int size) {
            return new InitVideoResponse[size];
        }
    };
}
