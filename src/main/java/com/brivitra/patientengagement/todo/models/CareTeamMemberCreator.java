/*
 * Rebuilds CareTeamMember objects from a Parcel through their Parcel constructor, and allocates
 * typed arrays on request.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class CareTeamMemberCreator implements Parcelable.Creator<CareTeamMember> {
    @Override
    public CareTeamMember createFromParcel(Parcel in) {
        return new CareTeamMember(in);
    }

    @Override
    public CareTeamMember[] newArray(int size) {
        return new CareTeamMember[size];
    }
}
