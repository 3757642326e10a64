/*
 * Recreates TestResultList instances from a parcel for TestResultList.CREATOR, and allocates typed
 * arrays of them.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TestResultListCreator implements Parcelable.Creator<TestResultList> {
    @Override
    public TestResultList createFromParcel(Parcel source) {
        return new TestResultList(source);
    }

    @Override
    public TestResultList[] newArray(int size) {
        return new TestResultList[size];
    }
}
