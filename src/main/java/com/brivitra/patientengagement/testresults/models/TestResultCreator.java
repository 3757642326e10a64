/*
 * Recreates TestResult2 instances from a parcel for TestResult2.CREATOR, and allocates typed
 * arrays of them.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TestResultCreator implements Parcelable.Creator<TestResult2> {
    @Override
    public TestResult2 createFromParcel(Parcel in) {
        return new TestResult2(in);
    }

    @Override
    public TestResult2[] newArray(int size) {
        return new TestResult2[size];
    }
}
