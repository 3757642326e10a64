/*
 * Recreates ResultsPage instances from a parcel for ResultsPage.CREATOR, and allocates typed
 * arrays of them.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultsPageCreator implements Parcelable.Creator<ResultsPage> {
    @Override
    public ResultsPage createFromParcel(Parcel in) {
        return new ResultsPage(in);
    }

    @Override
    public ResultsPage[] newArray(int size) {
        return new ResultsPage[size];
    }
}
