/*
 * Rebuilds OutpatientCareTeamProvider.Relationship values through their Parcel constructor and
 * allocates typed arrays, serving as Relationship.CREATOR when Android reads role parcels.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class RelationshipCreator implements Parcelable.Creator<OutpatientCareTeamProvider.Relationship> {
    @Override
    public OutpatientCareTeamProvider.Relationship createFromParcel(Parcel source) {
        return new OutpatientCareTeamProvider.Relationship(source);
    }

    @Override
    public OutpatientCareTeamProvider.Relationship[] newArray(int size) {
        return new OutpatientCareTeamProvider.Relationship[size];
    }
}
