package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * Plain organisation information handed between components.
 */
public class PEOrganizationInfo implements IOrganizationInfo {

    /**
     * How an external organisation is linked.
     */
    public enum OrganizationLinkType {
        None(0),
        HappyTogether(1),
        Dxr(2);

        private final int mValue;

        OrganizationLinkType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private final String mOrganizationId;
    private final String mOrganizationName;
    private final String mLogoUrl;
    private final int mLinkStatus;
    private final boolean mIsExternal;
    private final int mOrganizationLinkType;
    private final Date mLastRefreshDate;

    /**
     * The user's own organisation.
     */
    public PEOrganizationInfo() {
        this(null, null, null, 0, false);
    }

    /**
     * A copy of the organisation another object describes.
     */
    public PEOrganizationInfo(IOrganizationInfo organization) {
        this(organization.getOrganizationID(), organization.getOrganizationName(), organization.getLogoUrl(),
                organization.getLinkStatus(), organization.isExternal(), organization.getOrganizationLinkType(),
                organization.getLastRefreshDate());
    }

    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus,
                              boolean isExternal) {
        this(organizationId, organizationName, logoUrl, linkStatus, isExternal, OrganizationLinkType.None.getValue(), null);
    }

    public PEOrganizationInfo(String organizationId, String organizationName, String logoUrl, int linkStatus,
                              boolean isExternal, int organizationLinkType, Date lastRefreshDate) {
        mOrganizationId = organizationId;
        mOrganizationName = organizationName;
        mLogoUrl = logoUrl;
        mLinkStatus = linkStatus;
        mIsExternal = isExternal;
        mOrganizationLinkType = organizationLinkType;
        mLastRefreshDate = lastRefreshDate;
    }

    @Override
    public String getOrganizationID() {
        return mOrganizationId;
    }

    @Override
    public String getOrganizationName() {
        return mOrganizationName;
    }

    @Override
    public String getLogoUrl() {
        return mLogoUrl;
    }

    @Override
    public int getLinkStatus() {
        return mLinkStatus;
    }

    @Override
    public boolean isExternal() {
        return mIsExternal;
    }

    /**
     * Whether the organisation is a payer reached through a provider; the organisations handed
     * between components in this app are providers.
     */
    public boolean getIsPayviderPayer() {
        return false;
    }

    @Override
    public int getOrganizationLinkType() {
        return mOrganizationLinkType;
    }

    @Override
    public Date getLastRefreshDate() {
        return mLastRefreshDate;
    }
}
