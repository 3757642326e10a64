/*
 * Rebuilds EncounterFeature objects from parcels by passing the Parcel to the package-private
 * constructor. newArray supplies arrays for typed-array reads.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

final class EncounterFeatureCreator implements Parcelable.Creator<EncounterFeature> {

    @Override
    public EncounterFeature createFromParcel(Parcel source) {
        return new EncounterFeature(source);
    }

    @Override
    public EncounterFeature[] newArray(int size) {
        return new EncounterFeature[size];
    }

}
