/*
 * Holds the viewer list and the viewer and confidentiality settings read from an XML response, and
 * carries them across a Parcel. userWpr and patientWpr start out from SessionUtil when the object
 * is built, and the UserWPR and PatientWPR tags or the Parcel constructor overwrite them later.
 * getSortedViewers builds a sorted copy of the list with a comparator made from those two values.
 * writeToParcel and the Parcel constructor must keep the same field order: viewer list, viewer
 * setting int, confidentiality int, userWpr, patientWpr.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMessageViewersResponse implements IParcelable {

    public static final Parcelable.Creator<GetMessageViewersResponse> CREATOR = new GetMessageViewersResponseCreator();
    
    //region .. Enums
    
    public enum MessageViewerSetting {
        UNSPECIFIED(-1), NO_VIEWERS(0), ALL_VIEWERS(1);
        private final int type;
        MessageViewerSetting(int value) {
            type = value;
        }

        /**
         * Finds the constant whose stored int equals the value. An unmatched value falls back to
         * NO_VIEWERS, so 5 gives NO_VIEWERS, while -1 matches UNSPECIFIED.
         */
        public static MessageViewerSetting toMessageViewerSetting(int value) {
            for (MessageViewerSetting setting : values()) {
                if (setting.getType() == value) {
                    return setting;
                }
            }
            return NO_VIEWERS;
        }

        public int getType() {
            return type;
        }
    }
    
    public enum ViewerNameMode {
        HIDE, SPECIFIC_NAMES, GENERIC
    }

    public enum ConfidentialitySetting {
        UNSPECIFIED(-1), NO(0), YES(1);
        private final int type;
        ConfidentialitySetting(int value) {
            type = value;
        }

        /**
         * Uses the same lookup as MessageViewerSetting. An unmatched value gives NO, so 7 gives
         * NO, while -1 gives UNSPECIFIED.
         */
        public static ConfidentialitySetting toConfidentialitySetting(int value) {
            for (ConfidentialitySetting setting : values()) {
                if (setting.getType() == value) {
                    return setting;
                }
            }
            return NO;
        }

        public int getType() {
            return type;
        }
    }
    
    //endregion .. Enums
    
    //region .. Members
    
    private ArrayList<MessageViewer> viewers = new ArrayList<>(0);
    private MessageViewerSetting viewerSetting;
    /**
     * These initializers also run before the body of the Parcel constructor, which then replaces
     * both values with the parcelled ones.
     */
    private String userWpr = SessionUtil.getUserWpr();
    /**
     * A session with no current patient leaves patientWpr null, and a null patientWpr is then
     * passed on to the sorter.
     */
    private String patientWpr = SessionUtil.getCurrentPatient() == null ? null : SessionUtil.getCurrentPatient().getAccountId();
    private ConfidentialitySetting confidentialitySetting;
    
    //endregion .. Members
    
    //region .. Getters
    
    public MessageViewerSetting getViewerSetting() {
        return viewerSetting;
    }

    public String getUserWpr() {
        return userWpr;
    }
    
    /**
     * Sorts a new list on every call, so the stored viewers keep their parsed order.
     */
    public ArrayList<MessageViewer> getSortedViewers() {
        return GetMessageViewersResponse.sortViewers(viewers, userWpr, patientWpr);
    }
    
    //endregion .. Getters
    
    //region .. Parcelable Implementation
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both settings are dereferenced below, so parse or the Parcel constructor must have set
        // them before writing.
        dest.writeTypedList(viewers);
        dest.writeInt(viewerSetting.getType());
        dest.writeInt(confidentialitySetting.getType());
        dest.writeString(userWpr);
        dest.writeString(patientWpr);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public GetMessageViewersResponse(Parcel in) {
        // Fills the empty viewers list that the field initializer already created, and reads in
        // writeToParcel's order.
        in.readTypedList(viewers, MessageViewer.CREATOR);
        viewerSetting = MessageViewerSetting.toMessageViewerSetting(in.readInt());
        confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        userWpr = in.readString();
        patientWpr = in.readString();
    }

    /**
     * Leaves both settings null until parse meets their tags.
     */
    public GetMessageViewersResponse() {
    }
    
    //endregion .. Parcelable Implementation
    
    //region .. XML parsing

    @Override
    public void parse(XmlPullParser xmlResponseData, String endNode) throws IOException, XmlPullParserException {
        int eventType = xmlResponseData.next();
        // Tag names are matched ignoring case, and unknown tags are skipped.
        while (ResponseParser.shouldContinueParsing(xmlResponseData, eventType, endNode)) {
            if (eventType == XmlPullParser.START_TAG) {
                String startTag = ResponseParser.getTagName(xmlResponseData);
                if (startTag.equalsIgnoreCase("viewers")) {
                    // Clearing first means a repeated Viewers element replaces the earlier list
                    // instead of appending to it.
                    viewers.clear();
                    viewers.addAll(ResponseParser.parseList(xmlResponseData, "MessageViewer", "Viewers", MessageViewer.class).getItems());
                } else if (startTag.equalsIgnoreCase("ViewerSetting")) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text. A value of
                    // "1" gives ALL_VIEWERS.
                    viewerSetting = MessageViewerSetting.toMessageViewerSetting(Integer.valueOf(xmlResponseData.nextText()));
                } else if (startTag.equalsIgnoreCase("ConfidentialitySetting")) {
                    confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(Integer.valueOf(xmlResponseData.nextText()));
                } else if (startTag.equalsIgnoreCase("UserWPR")) {
                    userWpr = xmlResponseData.nextText();
                } else if (startTag.equalsIgnoreCase("PatientWPR")) {
                    patientWpr = xmlResponseData.nextText();
                }
            }
            eventType = xmlResponseData.next();
        }
    }
    
    //endregion .. XML parsing
    
    //region .. Static methods
    
    public static ArrayList<MessageViewer> sortViewers(ArrayList<MessageViewer> viewers, String userWpr, String patientWpr) {
        // Copies the list first, so the caller's list is never reordered.
        ArrayList<MessageViewer> sortedViewers = new ArrayList<>(viewers);
        Collections.sort(sortedViewers, new MessageViewerComparator(userWpr, patientWpr));
        return sortedViewers;
    }

    /**
     * Scores the match of the viewer provided against the WPR's passed in.
     * @param viewer The viewer to test against the provided WPR's.
     * @param userWpr The user account WPR.
     * @param patientWpr The patient account WPR.
     * @return 2 = The viewer matches the userWpr, 1 = the viewer matches the patientWpr, 0 = no match.
     */
    static int matchScore(MessageViewer viewer, String userWpr, String patientWpr) {
        // The userWpr test runs first, so a viewer whose id equals both values scores 2.
        if (StringUtil.areEqual(viewer.getObjectId(), userWpr)) { return 2; }
        else if (StringUtil.areEqual(viewer.getObjectId(), patientWpr)) { return 1; }
        else { return 0; }
    }

    //endregion .. Static methods

    //region .. Getters

    public String getPatientWpr() {
        return patientWpr;
    }

    public ConfidentialitySetting getConfidentialitySetting() {
        return confidentialitySetting;
    }

    //endregion .. Getters
    
}
