/*
 * Rebuilds an OutpatientCareTeamProvider.Specialty from a Parcel and allocates typed arrays of it,
 * as Parcelable.Creator requires for reading nested specialty lists.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class SpecialtyCreator implements Parcelable.Creator<OutpatientCareTeamProvider.Specialty>
{
    @Override
    public OutpatientCareTeamProvider.Specialty createFromParcel(Parcel source)
    {
        return new OutpatientCareTeamProvider.Specialty(source);
    }

    @Override
    public OutpatientCareTeamProvider.Specialty[] newArray(int size)
    {
        return new OutpatientCareTeamProvider.Specialty[size];
    }
}
