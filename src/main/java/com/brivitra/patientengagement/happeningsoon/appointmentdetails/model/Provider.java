/*
 * A provider in event details, mapped by Gson and exposed to image loading through
 * IProviderImageDataSource. Only the first organization in the orgInfo list is used. A placeholder
 * organization with default values stands in when that list is null, empty or starts with null.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Provider implements IProviderImageDataSource {

    @SerializedName("ProviderID")
    private String providerId;

    @SerializedName("Name")
    private String name;

    @SerializedName("PhotoURL")
    private String photoUrl;

    @SerializedName("HasPhotoOnBlob")
    private Boolean hasPhotoOnBlob;

    @SerializedName("orgInfo")
    private ArrayList<ProviderOrganization> organizations;

    public String getName() {
        return name;
    }

    @Override
    public String getImageURL() {
        return photoUrl;
    }

    @Override
    public ProviderOrganization getOrganization() {
        // Returns a new default organization rather than null, so callers always receive an
        // object, with empty ID and name and a link status of 0.
        if (organizations == null || organizations.size() <= 0 || organizations.get(0) == null) {
            return new ProviderOrganization();
        }

        return organizations.get(0);
    }

    @Override
    public String getProviderID() {
        // IDs are trimmed here, and EventDetails.getUniqueProviders compares these trimmed values.
        return providerId.trim();
    }

    @Override
    public boolean hasImageOnBlob() {
        // A missing "HasPhotoOnBlob" value means no photo on the blob.
        return Boolean.TRUE.equals(hasPhotoOnBlob);
    }

    @Override
    public boolean isProviderIdEncrypted() {
        // Always false for these providers.
        return false;
    }


    /**
     * Gson-mapped organization whose field initializers supply the defaults for keys absent from
     * the JSON and for the placeholder instance.
     */
    private static class ProviderOrganization implements IOrganizationInfo {

        @SerializedName("OrganizationID")
        private String organizationId = "";

        @SerializedName("IsExternal")
        private Boolean isExternal = false;

        @SerializedName("OrganizationName")
        private String organizationName = "";

        @SerializedName("LogoUrl")
        private String logoUrl = "";

        @SerializedName("LinkStatus")
        private int linkStatus = 0;

        @Override
        public Date getLastRefreshDate() {
            // No refresh date is kept for these organizations, and the link type below is fixed at
            // 0.
            return null;
        }

        @Override
        public int getLinkStatus() {
            return linkStatus;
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
            return 0;
        }

        @Override
        public String getOrganizationName() {
            return organizationName;
        }

        @Override
        public boolean isExternal() {
            return isExternal;
        }
    }

}
