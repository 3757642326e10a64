/*
 * Rebuilds a CareTeamProvider from a Parcel and allocates typed arrays, as Parcelable.Creator
 * requires.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class CareTeamProviderCreator implements Parcelable.Creator<CareTeamProvider>
{
    @Override
    public CareTeamProvider createFromParcel(Parcel source)
    {
        return new CareTeamProvider(source);
    }

    @Override
    public CareTeamProvider[] newArray(int size)
    {
        return new CareTeamProvider[size];
    }
}
