package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator used when a ProviderRole reads its relationship entry from a parcel.
 */
final class RelationshipCreator implements Parcelable.Creator<CareTeamProvider2.Relationship> {
    @Override
    public CareTeamProvider2.Relationship createFromParcel(Parcel source) {
        return new CareTeamProvider2.Relationship(source);
    }

    @Override
    public CareTeamProvider2.Relationship[] newArray(int size) {
        return new CareTeamProvider2.Relationship[size];
    }
}
