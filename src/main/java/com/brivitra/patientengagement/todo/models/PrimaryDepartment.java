package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * The department an appointment is in; its time zone is the appointment's time zone.
 */
public class PrimaryDepartment extends Department {

    public PrimaryDepartment() {
    }

    PrimaryDepartment(Parcel in) {
        super(in);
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
