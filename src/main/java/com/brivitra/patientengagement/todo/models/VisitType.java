/*
 * Wraps a visit type's name, mapped by Gson from the JSON name Name and parceled as a single
 * string. The no-argument constructor starts the name as an empty string, and
 * Appointment2.getVisitTypeName returns that when no name was supplied.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VisitType implements Parcelable {

    @SerializedName(value = "Name")
    private String name;

    public VisitType() {
        name = "";
    }

    public VisitType(Parcel in) {
        name = in.readString();
    }

    public static final Creator<VisitType> CREATOR = new VisitTypeCreator();

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}
