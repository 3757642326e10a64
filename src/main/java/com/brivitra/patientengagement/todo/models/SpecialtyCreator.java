/*
 * Parcelable.Creator for Specialty. It rebuilds instances through the Specialty Parcel constructor
 * and allocates arrays of the requested size.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SpecialtyCreator implements Parcelable.Creator<Specialty> {
    @Override
    public Specialty createFromParcel(Parcel in) {
        return new Specialty(in);
    }

    @Override
    public Specialty[] newArray(int size) {
        return new Specialty[size];
    }
}
