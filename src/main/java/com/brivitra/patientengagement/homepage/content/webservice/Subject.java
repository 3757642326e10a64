package com.brivitra.patientengagement.homepage.content.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A person of the feed answer, with the accounts linked to them at other organizations.
 */
public class Subject {

    @SerializedName("LinkedAccountsResponse")
    private LinkedAccountsResponse _linkedAccountsResponse;

    public LinkedAccountsResponse getLinkedAccountsResponse() {
        return _linkedAccountsResponse;
    }

    /**
     * The linked accounts of a subject and the names of the organizations whose data loaded; an
     * older server sends no names.
     */
    public static class LinkedAccountsResponse {
        @SerializedName("LinkedAccounts")
        private List<Object> _linkedAccounts;

        @SerializedName("LoadedOrgNames")
        private List<String> _loadedOrgNames;

        public List<Object> getLinkedAccounts() {
            return _linkedAccounts;
        }

        public List<String> getLoadedOrgNames() {
            return _loadedOrgNames;
        }
    }
}
