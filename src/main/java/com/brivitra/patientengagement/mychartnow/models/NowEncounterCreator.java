/*
 * Rebuilds NowEncounter objects from parcels by passing the Parcel to the package-private
 * constructor. newArray supplies arrays for typed reads.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

final class NowEncounterCreator implements Parcelable.Creator<NowEncounter> {

    @Override
    public NowEncounter createFromParcel(Parcel source) {
        return new NowEncounter(source);
    }

    @Override
    public NowEncounter[] newArray(int size) {
        return new NowEncounter[size];
    }

}
