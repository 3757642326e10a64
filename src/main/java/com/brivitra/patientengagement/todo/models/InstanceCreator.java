/*
 * Acts as the Parcelable.Creator for TaskInstance, so Android can unpack single instances and
 * arrays. newArray only allocates an empty array of the requested size.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TaskInstance objects through the Parcel constructor.
 */
final class InstanceCreator implements Parcelable.Creator<TaskInstance> {
    @Override
    public TaskInstance createFromParcel(Parcel in) {
        return new TaskInstance(in);
    }

    @Override
    public TaskInstance[] newArray(int size) {
        return new TaskInstance[size];
    }
}
