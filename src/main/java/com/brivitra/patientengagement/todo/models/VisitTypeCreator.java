package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds VisitType objects through the Parcel constructor.
 */
final class VisitTypeCreator implements Parcelable.Creator<VisitType> {
    @Override
    public VisitType createFromParcel(Parcel in) { return new VisitType(in); }

    @Override
    public VisitType[] newArray(int size) { return new VisitType[size]; }
}
