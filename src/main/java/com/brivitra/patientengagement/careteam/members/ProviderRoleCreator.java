package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ProviderRole from a Parcel through its Parcel constructor, which must read fields in
 * the order they were written.
 */
final class ProviderRoleCreator implements Parcelable.Creator<CareTeamProvider2.ProviderRole>
{
    @Override
    public CareTeamProvider2.ProviderRole createFromParcel(Parcel source)
    {
        return new CareTeamProvider2.ProviderRole(source);
    }

    @Override
    public CareTeamProvider2.ProviderRole[] newArray(int size)
    {
        return new CareTeamProvider2.ProviderRole[size];
    }
}
