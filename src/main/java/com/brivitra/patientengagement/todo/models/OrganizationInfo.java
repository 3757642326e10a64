/*
 * Holds the organization name, ID and external flag for an appointment. It can be filled by Gson,
 * copied from an IOrganizationInfo, or restored from a Parcel. Parceling writes the name, then the
 * ID, then the flag as a one-element boolean array, and the Parcel constructor reads them back in
 * that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for organizational information about appointments
 */
public class OrganizationInfo implements Parcelable {

    @SerializedName(value = "IsExternal")
    private boolean external;

    @SerializedName(value = "OrganizationName")
    private String organizationName;

    @SerializedName(value = "OrganizationID")
    private String organizationId;

    public OrganizationInfo(){}

    /**
     * Copies the three values out of the interface object, so later changes to that object are not
     * reflected here.
     */
    public OrganizationInfo(IOrganizationInfo orgInfo) {
        external = orgInfo.isExternal();
        organizationName = orgInfo.getOrganizationName();
        organizationId = orgInfo.getOrganizationID();
    }

    public OrganizationInfo(Parcel inParcel) {
        organizationName = inParcel.readString();
        organizationId = inParcel.readString();
        boolean[] bools = new boolean[1];
        inParcel.readBooleanArray(bools);
        external = bools[0];
    }

    public static final Creator<OrganizationInfo> CREATOR = new OrganizationInfoCreator();

    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean isExternal() {
        return external;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(organizationName);
        out.writeString(organizationId);
        out.writeBooleanArray(new boolean[] { external });
    }
}
