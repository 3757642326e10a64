package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to instantiate HistoryQuestionnaire objects from parcels
 */
final class HistoryQuestionnaireCreator implements Parcelable.Creator<HistoryQuestionnaire> {

    @Override
    public HistoryQuestionnaire createFromParcel(Parcel source) {
        return new HistoryQuestionnaire(source);
    }

    @Override
    public HistoryQuestionnaire[] newArray(int size) {
        return new HistoryQuestionnaire[size];
    }
}
