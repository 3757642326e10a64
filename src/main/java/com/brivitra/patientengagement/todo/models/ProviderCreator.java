/*
 * Registered as Provider.CREATOR, so reading a Provider from a Parcel or a typed list goes through
 * it. newArray only allocates.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Provider objects through the Parcel constructor.
 */
final class ProviderCreator implements Parcelable.Creator<Provider> {
    @Override
    public Provider createFromParcel(Parcel in) { return new Provider(in); }

    @Override
    public Provider[] newArray(int size) { return new Provider[size]; }
}
