package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The medication a medication-administration task is for.
 */
public class Medication2 implements Parcelable {

    public static final Creator<Medication2> CREATOR = new Creator<Medication2>() {
        @Override
        public Medication2 createFromParcel(Parcel in) {
            return new Medication2(in);
        }

        @Override
        public Medication2[] newArray(int size) {
            return new Medication2[size];
        }
    };

    @SerializedName("Name")
    private String name;

    @SerializedName("Instructions")
    private String instructions;

    Medication2(Parcel in) {
        name = in.readString();
        instructions = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getInstructions() {
        return instructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(instructions);
    }
}
