package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The time-of-day group (morning, noon, evening...) a task instance is due in; a task in a group
 * is due at that time of the patient's day wherever the device is.
 */
public class NotificationGroup implements Parcelable {

    public static final Creator<NotificationGroup> CREATOR = new Creator<NotificationGroup>() {
        @Override
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        @Override
        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };

    @SerializedName("ID")
    private String id;

    NotificationGroup(Parcel in) {
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
    }
}
