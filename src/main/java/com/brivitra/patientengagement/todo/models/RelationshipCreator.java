/*
 * Parcelable.Creator for Relationship. It rebuilds instances through the Relationship Parcel
 * constructor and allocates arrays of the requested size.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class RelationshipCreator implements Parcelable.Creator<Relationship> {
    @Override
    public Relationship createFromParcel(Parcel in) { return new Relationship(in); }

    @Override
    public Relationship[] newArray(int size) { return new Relationship[size]; }
}
