package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * An organisation whose data is shown, possibly a linked (external) one.
 */
public interface IOrganizationInfo {

    String getOrganizationID();

    String getOrganizationName();

    String getLogoUrl();

    /**
     * @return The state of the link to the organisation as the server reports it.
     */
    int getLinkStatus();

    boolean isExternal();

    /**
     * @return A PEOrganizationInfo.OrganizationLinkType value.
     */
    int getOrganizationLinkType();

    /**
     * @return When the linked organisation's data was last refreshed, or null.
     */
    Date getLastRefreshDate();
}
