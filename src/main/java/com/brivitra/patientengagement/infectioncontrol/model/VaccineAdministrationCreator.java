/*
 * Rebuilds VaccineAdministration instances from a Parcel through its package-private constructor,
 * and allocates typed arrays of the requested size for the Parcelable framework.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VaccineAdministrationCreator implements Parcelable.Creator<VaccineAdministration> {

    VaccineAdministrationCreator() { }

    public VaccineAdministration createFromParcel(Parcel in) {
        return new VaccineAdministration(in);
    }

    @Override
    public VaccineAdministration[] newArray(int size) {
        return new VaccineAdministration[size];
    }

}
