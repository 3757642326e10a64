package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Provider2 objects through the Parcel constructor.
 */
final class ProviderCreator implements Parcelable.Creator<Provider2> {
    @Override
    public Provider2 createFromParcel(Parcel in) { return new Provider2(in); }

    @Override
    public Provider2[] newArray(int size) { return new Provider2[size]; }
}
