/*
 * Holds a provider's ID, name and department, mapped by Gson from the given JSON names. It is
 * parceled as ID, name, then department, and the Parcel constructor reads in that same order.
 * Appointment2 falls back to this department's time zone ID when its primary department has none.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for data about an individual provider.
 */
public class Provider implements Parcelable {

    @SerializedName(value = "ID")
    private String id;

    @SerializedName(value = "Name")
    private String name;

    @SerializedName(value = "Department")
    private Department department;

    public Provider() {}

    public Provider(Parcel in) {
        id = in.readString();
        name = in.readString();
        department = in.readParcelable(Department.class.getClassLoader());
    }

    public static final Parcelable.Creator<Provider> CREATOR = new ProviderCreator();

    public Department getDepartment() {
        return department;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeParcelable(department, flags);
    }
}
