package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * The department an appointment is in; its time zone is the appointment's time zone.
 */
public class AppointmentDepartment extends Department {

    public AppointmentDepartment() {
    }

    AppointmentDepartment(Parcel in) {
        super(in);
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
