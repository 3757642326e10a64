/*
 * Rebuilds WelcomeInfo objects from parcels by passing the Parcel to the package-private
 * constructor. newArray supplies arrays for typed reads.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

final class WelcomeInfoCreator implements Parcelable.Creator<WelcomeInfo> {

    @Override
    public WelcomeInfo createFromParcel(Parcel source) {
        return new WelcomeInfo(source);
    }

    @Override
    public WelcomeInfo[] newArray(int size) {
        return new WelcomeInfo[size];
    }

}
