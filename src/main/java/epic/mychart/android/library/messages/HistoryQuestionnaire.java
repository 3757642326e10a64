/*
 * Reads a history questionnaire's id, name, fill and review flags and context from XML elements,
 * and moves the same six fields through a Parcel. parse and the Parcel constructor fill the same
 * fields, but only beenFilled has a getter here. writeToParcel and the Parcel constructor must
 * keep the same order: context, contextId, id, the boolean pair, name.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing questionnaire data when it is in the context of a history.
 */
public class HistoryQuestionnaire implements IParcelable{

    //region .. Members

    private boolean beenFilled;
    private boolean canBeReviewed;
    private String id;
    private String name;
    private String context;
    private String contextId;

    //endregion .. Members

    //region .. Getters

    public boolean isBeenFilled() {
        return beenFilled;
    }

    //endregion .. Getters

    //region .. Parcelable Creator

    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new HistoryQuestionnaireCreator();

    //endregion .. Parcelable Creator

    //region .. Parcelable Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(context);
        dest.writeString(contextId);
        dest.writeString(id);
        // Both flags travel as one array, in the index order that the constructor unpacks.
        dest.writeBooleanArray(new boolean[] { beenFilled, canBeReviewed });
        dest.writeString(name);
    }

    public HistoryQuestionnaire(Parcel in) {
        context = in.readString();
        contextId = in.readString();
        id = in.readString();
        // The length must match the written array, which holds two flags, because readBooleanArray
        // fills an array of the matching length.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        beenFilled = booleans[0];
        canBeReviewed = booleans[1];
        name = in.readString();
    }

    /**
     * All fields stay at their defaults (null or false) until parse fills them.
     */
    public HistoryQuestionnaire() {}

    //endregion .. Parcelable Methods

    //region .. XML parsing

    @Override
    public void parse(XmlPullParser xmlResponseData, String endNode) throws IOException, XmlPullParserException {
        int eventType = xmlResponseData.next();
        // Unlike the other parsers in this package, tag names here must match exactly, with case.
        while (ResponseParser.shouldContinueParsing(xmlResponseData, eventType, endNode)) {
            if (eventType == XmlPullParser.START_TAG) {
                String startTag = ResponseParser.getTagName(xmlResponseData);
                if (startTag.equals("ID")) {
                    id = xmlResponseData.nextText();
                } else if (startTag.equals("Name")) {
                    name = xmlResponseData.nextText();
                } else if (startTag.equals("BeenFilled")) {
                    // Boolean.valueOf gives true only for "true" in any case, so "1" or "yes"
                    // gives false.
                    beenFilled = Boolean.valueOf(xmlResponseData.nextText());
                } else if (startTag.equals("CanBeReviewed")) {
                    canBeReviewed = Boolean.valueOf(xmlResponseData.nextText());
                } else if (startTag.equals("Context")) {
                    context = xmlResponseData.nextText();
                } else if (startTag.equals("ContextID")) {
                    contextId = xmlResponseData.nextText();
                }
            }
            eventType = xmlResponseData.next();
        }
    }

    //endregion .. XML parsing
}
