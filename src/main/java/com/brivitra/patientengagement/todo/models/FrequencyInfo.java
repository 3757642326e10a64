package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * How often a scheduled item recurs, and the questionnaire series it belongs to.
 */
public class FrequencyInfo implements Parcelable {

    @SerializedName("Series")
    private QuestionnaireSeries series;

    public FrequencyInfo() {
    }

    FrequencyInfo(Parcel in) {
        series = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
    }

    /**
     * The category of the questionnaire series the item belongs to; INVALID without a series.
     */
    public QuestionnaireSeries.SeriesCategory getCategory() {
        return series != null ? series.getCategory() : QuestionnaireSeries.SeriesCategory.INVALID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(series, flags);
    }

    public static final Creator<FrequencyInfo> CREATOR = new Creator<FrequencyInfo>() {
        @Override
        public FrequencyInfo createFromParcel(Parcel in) {
            return new FrequencyInfo(in);
        }

        @Override
        public FrequencyInfo[] newArray(int size) {
            return new FrequencyInfo[size];
        }
    };
}
