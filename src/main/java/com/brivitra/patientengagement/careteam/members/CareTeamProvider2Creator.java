package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for the outpatient CareTeamProvider2.
 */
final class CareTeamProvider2Creator implements Parcelable.Creator<CareTeamProvider2> {
    @Override
    public CareTeamProvider2 createFromParcel(Parcel source) {
        return new CareTeamProvider2(source);
    }

    @Override
    public CareTeamProvider2[] newArray(int size) {
        return new CareTeamProvider2[size];
    }
}
