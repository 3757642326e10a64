/*
 * Rebuilds OutpatientCareTeamProvider.PcpType values through their Parcel constructor and
 * allocates typed arrays, serving as PcpType.CREATOR when Android reads role parcels.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class PcpTypeCreator implements Parcelable.Creator<OutpatientCareTeamProvider.PcpType> {
    @Override
    public OutpatientCareTeamProvider.PcpType createFromParcel(Parcel source) {
        return new OutpatientCareTeamProvider.PcpType(source);
    }

    @Override
    public OutpatientCareTeamProvider.PcpType[] newArray(int size) {
        return new OutpatientCareTeamProvider.PcpType[size];
    }
}
