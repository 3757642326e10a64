package com.brivitra.patientengagement.core.webservice;

import java.util.List;

/**
 * An answer that can hold data of linked (Happy Together) organisations: it carries the
 * organisations the server could not reach and whether one of them has a link that can be refreshed.
 */
public interface IH2GEnabledWebResponse<T> {

    List<T> getFailedOrgs();

    boolean hasRefreshableOrganizationLink();

    void setFailedOrgs(List<T> failedOrganizations);

    void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink);
}
