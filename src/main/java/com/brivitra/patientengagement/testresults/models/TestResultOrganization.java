/*
 * Describes the organization that a test result or results page belongs to, filled by Gson and
 * carried across Android parcels. It implements IOrganizationInfo directly and can also copy
 * itself into a PEOrganizationInfo. Parcelling writes the fields in a fixed order, with the
 * external flag as a "TRUE"/"FALSE" string and the refresh date as epoch milliseconds, or -1 for
 * none.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TestResultOrganization implements Parcelable, IOrganizationInfo {
    @SerializedName("OrganizationName")
    private final String organizationName;

    @SerializedName("IsExternal")
    private final boolean external;

    @SerializedName("OrganizationID")
    private final String organizationId;

    @SerializedName("LogoUrl")
    private final String logoUrl;

    @SerializedName("OrganizationLinkType")
    private final int organizationLinkType;

    @SerializedName("LastRefreshDate")
    private final Date lastRefreshDate;

    /**
     * Public, unlike the other parcel constructors here, and it must read in the same order
     * writeToParcel writes.
     */
    public TestResultOrganization(Parcel parcel) {
        this.organizationName = parcel.readString();
        this.external = "TRUE".equals(parcel.readString());
        this.organizationId = parcel.readString();
        this.logoUrl = parcel.readString();
        this.organizationLinkType = parcel.readInt();

        // Because -1 is the null marker, a stored date whose millisecond value is exactly -1 also
        // reads back as null; any other value, such as 0, becomes a Date.
        long lastRefreshDateMillis = parcel.readLong();
        if (lastRefreshDateMillis != -1) {
            this.lastRefreshDate = new Date(lastRefreshDateMillis);
        } else {
            this.lastRefreshDate = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.organizationName);
        dest.writeString(external ? "TRUE" : "FALSE");
        dest.writeString(this.organizationId);
        dest.writeString(this.logoUrl);
        dest.writeInt(this.organizationLinkType);

        if (lastRefreshDate != null) {
            dest.writeLong(lastRefreshDate.getTime());
        } else {
            //This -1 will be set to null when read above.
            dest.writeLong(-1);
        }
    }

    public static final Creator<TestResultOrganization> CREATOR
            = new OrganizationCreator();

    @Override
    public Date getLastRefreshDate() {
        return lastRefreshDate;
    }

    @Override
    public int getLinkStatus() {
        // Always 0; no link status is read from the JSON or the parcel.
        return 0;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getOrganizationID() {
        return organizationId;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public boolean isExternal() {
        return external;
    }

    public PEOrganizationInfo toOrganizationInfo() {
        // Copies every stored field and passes the constant link status 0 from getLinkStatus.
        return new PEOrganizationInfo(organizationId, organizationName, logoUrl, getLinkStatus(), external, organizationLinkType, lastRefreshDate);
    }
}
