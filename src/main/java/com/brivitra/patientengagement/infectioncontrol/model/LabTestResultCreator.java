/*
 * Rebuilds LabTestResult instances from a Parcel for the Parcelable framework, and allocates typed
 * arrays of the requested size.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LabTestResultCreator implements Parcelable.Creator<LabTestResult> {

    LabTestResultCreator() { }

    public LabTestResult createFromParcel(Parcel in) {
        return new LabTestResult(in);
    }

    @Override
    public LabTestResult[] newArray(int size) {
        return new LabTestResult[size];
    }

}
