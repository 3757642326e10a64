package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds EncounterReason objects through the Parcel constructor.
 */
final class EncounterReasonCreator implements Parcelable.Creator<EncounterReason> {
    @Override
    public EncounterReason createFromParcel(Parcel in) { return new EncounterReason(in); }

    @Override
    public EncounterReason[] newArray(int size) { return new EncounterReason[size]; }
}
