/*
 * Parcelable.Creator for ScheduledItem. It rebuilds instances through the ScheduledItem Parcel
 * constructor, which clone also uses, and allocates arrays.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ScheduledItemCreator implements Parcelable.Creator<ScheduledItem> {
    @Override
    public ScheduledItem createFromParcel(Parcel in) {
        return new ScheduledItem(in);
    }

    @Override
    public ScheduledItem[] newArray(int size) {
        return new ScheduledItem[size];
    }
}
