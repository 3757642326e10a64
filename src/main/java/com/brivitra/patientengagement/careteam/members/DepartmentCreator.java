/*
 * Rebuilds OutpatientCareTeamProvider.Department objects by calling its Parcel constructor. It
 * also makes typed arrays of them, and Department.CREATOR uses it when Android reads parcels.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class DepartmentCreator implements Parcelable.Creator<OutpatientCareTeamProvider.Department> {
    @Override
    public OutpatientCareTeamProvider.Department createFromParcel(Parcel source) {
        return new OutpatientCareTeamProvider.Department(source);
    }

    @Override
    public OutpatientCareTeamProvider.Department[] newArray(int size) {
        return new OutpatientCareTeamProvider.Department[size];
    }
}
