package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A care team member's relationship to the patient as a value code and a display name.
 */
public class Relationship implements Parcelable {

    @SerializedName("Value")
    private final String value;

    @SerializedName("Name")
    private final String name;

    Relationship(Parcel in) {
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

    public static final Creator<Relationship> CREATOR = new RelationshipCreator();
}
