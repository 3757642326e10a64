/*
 * Parcelable.Creator for PcpType. It rebuilds each instance through the PcpType Parcel constructor
 * and allocates arrays of any requested size.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PcpTypeCreator implements Parcelable.Creator<PcpType> {
    @Override
    public PcpType createFromParcel(Parcel in) { return new PcpType(in); }

    @Override
    public PcpType[] newArray(int size) { return new PcpType[size]; }
}
