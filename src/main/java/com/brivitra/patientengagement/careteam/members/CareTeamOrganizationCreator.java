package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CareTeamOrganization objects through the Parcel constructor.
 */
final class CareTeamOrganizationCreator implements Parcelable.Creator<CareTeamOrganization> {
    @Override
    public CareTeamOrganization createFromParcel(Parcel in) { return new CareTeamOrganization(in); }

    @Override
    public CareTeamOrganization[] newArray(int size) { return new CareTeamOrganization[size]; }
}
