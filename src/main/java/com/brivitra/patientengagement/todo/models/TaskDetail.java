package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A detail of a progress-tracked task: the goal and its unit.
 */
public class TaskDetail implements Parcelable {

    public static final Creator<TaskDetail> CREATOR = new Creator<TaskDetail>() {
        @Override
        public TaskDetail createFromParcel(Parcel in) {
            return new TaskDetail(in);
        }

        @Override
        public TaskDetail[] newArray(int size) {
            return new TaskDetail[size];
        }
    };

    @SerializedName("Threshold")
    private String threshold;
    @SerializedName("Unit")
    private String unit;

    TaskDetail(Parcel in) {
        threshold = in.readString();
        unit = in.readString();
    }

    public String getThreshold() {
        return threshold;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(threshold);
        out.writeString(unit);
    }
}
