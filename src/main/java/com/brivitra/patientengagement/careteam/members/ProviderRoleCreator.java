/*
 * Rebuilds an OutpatientCareTeamProvider.ProviderRole from a Parcel and allocates typed arrays of
 * it, as Parcelable.Creator requires for reading nested role lists.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class ProviderRoleCreator implements Parcelable.Creator<OutpatientCareTeamProvider.ProviderRole>
{
    @Override
    public OutpatientCareTeamProvider.ProviderRole createFromParcel(Parcel source)
    {
        return new OutpatientCareTeamProvider.ProviderRole(source);
    }

    @Override
    public OutpatientCareTeamProvider.ProviderRole[] newArray(int size)
    {
        return new OutpatientCareTeamProvider.ProviderRole[size];
    }
}
