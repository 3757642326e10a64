package com.brivitra.patientengagement.core.session;

/**
 * An organisation's entry in the phonebook: where its MyChart lives and under which website name.
 */
public interface IPEPhonebookEntry {

    /**
     * @return The base URL of the organisation's MyChart, without a trailing slash; the login
     * services append their paths to it.
     */
    String getUrl();

    String getWebsiteName();

    String getOrgId();
}
