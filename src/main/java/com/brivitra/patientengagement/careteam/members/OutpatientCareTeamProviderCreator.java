package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for OutpatientCareTeamProvider.
 */
final class OutpatientCareTeamProviderCreator implements Parcelable.Creator<OutpatientCareTeamProvider> {
    @Override
    public OutpatientCareTeamProvider createFromParcel(Parcel source) {
        return new OutpatientCareTeamProvider(source);
    }

    @Override
    public OutpatientCareTeamProvider[] newArray(int size) {
        return new OutpatientCareTeamProvider[size];
    }
}
