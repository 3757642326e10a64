package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How often a scheduled item recurs; carried with the item but not read by the To Do list.
 */
public class FrequencyInfo implements Parcelable {

    public FrequencyInfo() {
    }

    FrequencyInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
