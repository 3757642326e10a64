package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The department an appointment is in; its time zone is the appointment's time zone.
 */
public class PrimaryDepartment implements Parcelable {

    @SerializedName("Name")
    private String name;

    @SerializedName("TimeZoneID")
    private String timeZoneId;

    public PrimaryDepartment() {
    }

    PrimaryDepartment(Parcel in) {
        name = in.readString();
        timeZoneId = in.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * The department's time zone id, for example "America/Chicago"; may be null or blank.
     */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(timeZoneId);
    }

    public static final Creator<PrimaryDepartment> CREATOR = new Creator<PrimaryDepartment>() {
        @Override
        public PrimaryDepartment createFromParcel(Parcel in) {
            return new PrimaryDepartment(in);
        }

        @Override
        public PrimaryDepartment[] newArray(int size) {
            return new PrimaryDepartment[size];
        }
    };
}
