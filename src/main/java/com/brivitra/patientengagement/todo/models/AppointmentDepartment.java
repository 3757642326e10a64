package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The department an appointment is in; its time zone is the appointment's time zone.
 */
public class AppointmentDepartment implements Parcelable {

    @SerializedName("Name")
    private String name;

    @SerializedName("TimeZoneID")
    private String timeZoneId;

    public AppointmentDepartment() {
    }

    AppointmentDepartment(Parcel in) {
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

    public static final Creator<AppointmentDepartment> CREATOR = new Creator<AppointmentDepartment>() {
        @Override
        public AppointmentDepartment createFromParcel(Parcel in) {
            return new AppointmentDepartment(in);
        }

        @Override
        public AppointmentDepartment[] newArray(int size) {
            return new AppointmentDepartment[size];
        }
    };
}
