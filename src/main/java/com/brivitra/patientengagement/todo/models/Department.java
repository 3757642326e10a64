package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The department a provider works in.
 */
public class Department implements Parcelable {

    @SerializedName("Name")
    private String name;

    @SerializedName("TimeZoneID")
    private String timeZoneId;

    public Department() {
    }

    Department(Parcel in) {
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

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
