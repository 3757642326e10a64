package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CareTeamMemberDetails objects through the Parcel constructor.
 */
final class CareTeamMemberDetailsCreator implements Parcelable.Creator<CareTeamMemberDetails> {
    @Override
    public CareTeamMemberDetails createFromParcel(Parcel in) { return new CareTeamMemberDetails(in); }

    @Override
    public CareTeamMemberDetails[] newArray(int size) { return new CareTeamMemberDetails[size]; }
}
