package com.brivitra.patientengagement.core.session;

import java.util.Collections;
import java.util.List;

/**
 * The organisation the application is signed in to and its signed-in users.
 */
public class OrganizationContext {

    private final IPEOrganization mOrganization;
    private final List<IPEUser> mUsers;

    public OrganizationContext(IPEOrganization organization, List<IPEUser> users) {
        mOrganization = organization;
        mUsers = users != null ? users : Collections.emptyList();
    }

    public IPEOrganization getOrganization() {
        return mOrganization;
    }

    public List<IPEUser> getUsers() {
        return mUsers;
    }
}
