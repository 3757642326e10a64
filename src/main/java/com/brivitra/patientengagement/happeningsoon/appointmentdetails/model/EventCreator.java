/*
 * Implements the Parcelable creator for Event, building each instance through Event's
 * package-private Parcel constructor and sizing arrays on request.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EventCreator implements Parcelable.Creator<Event> {
    @Override
    public Event createFromParcel(Parcel in) {
        return new Event(in);
    }

    @Override
    public Event[] newArray(int size) {
        return new Event[size];
    }
}
