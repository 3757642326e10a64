package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator used when a ProviderRole reads its PCP type from a parcel.
 */
final class PcpTypeCreator implements Parcelable.Creator<CareTeamProvider2.PcpType> {
    @Override
    public CareTeamProvider2.PcpType createFromParcel(Parcel source) {
        return new CareTeamProvider2.PcpType(source);
    }

    @Override
    public CareTeamProvider2.PcpType[] newArray(int size) {
        return new CareTeamProvider2.PcpType[size];
    }
}
