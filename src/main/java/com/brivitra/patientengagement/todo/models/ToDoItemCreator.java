/*
 * Parcelable.Creator for Task2. It always builds a plain Task2 through its Parcel constructor and
 * allocates arrays of any size.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ToDoItemCreator implements Parcelable.Creator<Task2> {
    @Override
    public Task2 createFromParcel(Parcel in) {
        return new Task2(in);
    }

    @Override
    public Task2[] newArray(int size) {
        return new Task2[size];
    }
}
