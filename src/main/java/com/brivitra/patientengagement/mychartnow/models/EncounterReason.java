/*
 * Holds one reason for an encounter: its name and whether it is the principal reason. It is read
 * from JSON and carried as a Parcelable.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a reason for the encounter.
 */

public class EncounterReason implements Parcelable {

    @SerializedName("Name")
    private String name;
    @SerializedName("IsPrincipal")
    private boolean principal;

    EncounterReason() {

    }

    EncounterReason(Parcel in) {
        this.name = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        this.principal = in.readByte() != 0;
    }

    public String getName() {
        return this.name;
    }

    public boolean isPrincipal() {
        return this.principal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returning the name lets a reason be shown wherever text is built from the object. A null
        // name gives null.
        return this.name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte((byte) (this.principal ? 1 : 0));
    }

    public static final Creator<EncounterReason> CREATOR = new EncounterReasonCreator();
}
