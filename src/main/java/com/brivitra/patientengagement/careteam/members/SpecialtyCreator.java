package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Specialty from a Parcel; the read order in its Parcel constructor must match its
 * write order.
 */
final class SpecialtyCreator implements Parcelable.Creator<CareTeamProvider2.Specialty>
{
    @Override
    public CareTeamProvider2.Specialty createFromParcel(Parcel source)
    {
        return new CareTeamProvider2.Specialty(source);
    }

    @Override
    public CareTeamProvider2.Specialty[] newArray(int size)
    {
        return new CareTeamProvider2.Specialty[size];
    }
}
