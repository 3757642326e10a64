package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds OrganizationInfo objects through the Parcel constructor.
 */
final class OrganizationInfoCreator implements Parcelable.Creator<OrganizationInfo> {
    @Override
    public OrganizationInfo createFromParcel(Parcel in) { return new OrganizationInfo(in); }

    @Override
    public OrganizationInfo[] newArray(int size) { return new OrganizationInfo[size]; }
}
