package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds OrganizationInfo2 objects through the Parcel constructor.
 */
final class OrganizationInfoCreator implements Parcelable.Creator<OrganizationInfo2> {
    @Override
    public OrganizationInfo2 createFromParcel(Parcel in) { return new OrganizationInfo2(in); }

    @Override
    public OrganizationInfo2[] newArray(int size) { return new OrganizationInfo2[size]; }
}
