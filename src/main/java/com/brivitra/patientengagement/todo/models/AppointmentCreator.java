package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Appointment2 objects through the Parcel constructor.
 */
final class AppointmentCreator implements Parcelable.Creator<Appointment2> {
    @Override
    public Appointment2 createFromParcel(Parcel in) { return new Appointment2(in); }

    @Override
    public Appointment2[] newArray(int size) { return new Appointment2[size]; }
}
