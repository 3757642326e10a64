package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CareTeamMemberBio objects through the Parcel constructor.
 */
final class CareTeamMemberBioCreator implements Parcelable.Creator<CareTeamMemberBio> {
    @Override
    public CareTeamMemberBio createFromParcel(Parcel in) { return new CareTeamMemberBio(in); }

    @Override
    public CareTeamMemberBio[] newArray(int size) { return new CareTeamMemberBio[size]; }
}
