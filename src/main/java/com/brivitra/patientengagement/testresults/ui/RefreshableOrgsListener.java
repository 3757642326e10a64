/*
 * Wraps another completion listener. Before forwarding the results, it copies the service's failed
 * organizations and its refreshable-organization-link flag onto them.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.testresults.models.TestResultList;

class RefreshableOrgsListener implements OnWebServiceCompleteListener<TestResultList> {

    final TestResultsFragment fragment;
    final WebService webService;
    final OnWebServiceCompleteListener listener;

    RefreshableOrgsListener(TestResultsFragment fragment, WebService webService, OnWebServiceCompleteListener listener) {
        this.fragment = fragment;
        this.webService = webService;
        this.listener = listener;
    }

    @Override
    public void onWebServiceComplete(TestResultList results) {
        // Both values are read from the wrapped service after it completes and are written onto
        // the results before the inner listener sees them.
        results.setFailedOrgs(webService.getFailedOrganizations());
        results.setHasRefreshableOrganizationLink(webService.hasRefreshableOrganizationLink());
        listener.onWebServiceComplete(results);
    }
}
