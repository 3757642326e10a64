package com.brivitra.patientengagement.happeningsoon.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TimelineDelegate objects through the Parcel constructor.
 */
final class TimelineDelegateCreator implements Parcelable.Creator<TimelineDelegate> {
    @Override
    public TimelineDelegate createFromParcel(Parcel in) { return new TimelineDelegate(in); }

    @Override
    public TimelineDelegate[] newArray(int size) { return new TimelineDelegate[size]; }
}
