/*
 * Organization data for a care team, filled by Gson from the serialized names or read from a
 * parcel. Each string getter returns an empty string in place of null. Link type, link status and
 * refresh date return fixed values because this type carries no link data. Fields are parceled as
 * id, external flag as a byte, name, then logo URL.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CareTeamOrganization implements IOrganizationInfo, Parcelable {

    public static final Parcelable.Creator<CareTeamOrganization> CREATOR = new CareTeamOrganizationCreator();

    @SerializedName("OrganizationID")
    private final String organizationId;

    @SerializedName("IsExternal")
    private final boolean external;

    @SerializedName("OrganizationName")
    private final String organizationName;

    @SerializedName("LogoUrl")
    private final String logoUrl;

    /**
     * The no-argument constructor starts every string empty and the organization as internal; Gson
     * may overwrite these from JSON.
     */
    public CareTeamOrganization() {
        this.organizationId = "";
        this.external = false;
        this.organizationName = "";
        this.logoUrl = "";
    }

    /**
     * Reads in the same order writeToParcel writes, with the external flag stored as one byte
     * (nonzero means true).
     */
    CareTeamOrganization(Parcel in) {
        this.organizationId = in.readString();
        this.external = in.readByte() != 0;
        this.organizationName = in.readString();
        this.logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null id, for example one missing from the JSON, is returned as "" so callers need no null
     * check.
     */
    @Override
    public String getOrganizationID() {
        return organizationId != null ? organizationId : "";
    }

    @Override
    public String getOrganizationName() {
        return organizationName != null ? organizationName : "";
    }

    @Override
    public String getLogoUrl() {
        return logoUrl != null ? logoUrl : "";
    }

    @Override
    public boolean isExternal() {
        return external;
    }

    /**
     * The link type and link status are always 0, and getLastRefreshDate always returns null.
     */
    @Override
    public int getOrganizationLinkType() {
        return 0;
    }

    @Override
    public Date getLastRefreshDate() {
        return null;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.organizationId);
        dest.writeByte((byte) (this.external ? 1 : 0));
        dest.writeString(this.organizationName);
        dest.writeString(this.logoUrl);
    }

}
