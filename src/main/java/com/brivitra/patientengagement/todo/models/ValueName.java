package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A value code and its display name, as a care team member's details carry them.
 */
public abstract class ValueName implements Parcelable {

    @SerializedName("Value")
    private final String value;

    @SerializedName("Name")
    private final String name;

    ValueName(Parcel in) {
        this.value = in.readString();
        this.name = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(name);
    }
}
