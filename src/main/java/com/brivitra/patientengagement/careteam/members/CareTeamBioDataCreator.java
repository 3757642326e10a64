/*
 * Rebuilds a CareTeamBioData from a Parcel through its package-private constructor and allocates
 * typed arrays, serving as CareTeamBioData.CREATOR.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class CareTeamBioDataCreator implements Parcelable.Creator<CareTeamBioData>
{
    @Override
    public CareTeamBioData createFromParcel(Parcel source)
    {
        return new CareTeamBioData(source);
    }

    @Override
    public CareTeamBioData[] newArray(int size)
    {
        return new CareTeamBioData[size];
    }
}
