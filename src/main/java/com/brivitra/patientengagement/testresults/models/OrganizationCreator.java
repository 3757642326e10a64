/*
 * Rebuilds TestResultOrganization objects from a parcel and allocates arrays of them; it backs
 * TestResultOrganization.CREATOR.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

final class OrganizationCreator implements Parcelable.Creator<TestResultOrganization> {
    @Override
    public TestResultOrganization createFromParcel(Parcel in) {
        // The constructor reads fields in the same order writeToParcel wrote them.
        return new TestResultOrganization(in);
    }

    @Override
    public TestResultOrganization[] newArray(int size) {
        return new TestResultOrganization[size];
    }
}
