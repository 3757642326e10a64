package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * A care team member's specialty as a value code and a display name.
 */
public class Specialty extends ValueName {

    Specialty(Parcel in) {
        super(in);
    }

    public static final Creator<Specialty> CREATOR = new SpecialtyCreator();
}
