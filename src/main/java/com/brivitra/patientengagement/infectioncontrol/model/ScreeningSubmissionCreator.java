package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ScreeningSubmission objects through the Parcel constructor.
 */
final class ScreeningSubmissionCreator implements Parcelable.Creator<ScreeningSubmission> {
    @Override
    public ScreeningSubmission createFromParcel(Parcel in) { return new ScreeningSubmission(in); }

    @Override
    public ScreeningSubmission[] newArray(int size) { return new ScreeningSubmission[size]; }
}
