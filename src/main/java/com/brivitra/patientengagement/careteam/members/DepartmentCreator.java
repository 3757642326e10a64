package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator rebuilding Department entries for createTypedArray in the provider's parcel
 * constructor.
 */
final class DepartmentCreator implements Parcelable.Creator<CareTeamProvider2.Department> {
    @Override
    public CareTeamProvider2.Department createFromParcel(Parcel source) {
        return new CareTeamProvider2.Department(source);
    }

    @Override
    public CareTeamProvider2.Department[] newArray(int size) {
        return new CareTeamProvider2.Department[size];
    }
}
