package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Instance objects through the Parcel constructor.
 */
final class InstanceCreator implements Parcelable.Creator<Instance> {
    @Override
    public Instance createFromParcel(Parcel in) {
        return new Instance(in);
    }

    @Override
    public Instance[] newArray(int size) {
        return new Instance[size];
    }
}
