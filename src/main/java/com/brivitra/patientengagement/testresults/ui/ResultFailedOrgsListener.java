/*
 * Wraps another completion listener. It copies only the service's failed organizations onto the
 * results and then forwards them.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.testresults.models.TestResultList;

class ResultFailedOrgsListener implements OnWebServiceCompleteListener<TestResultList> {

    final TestResultsFragment fragment;
    final WebService webService;
    final OnWebServiceCompleteListener listener;

    ResultFailedOrgsListener(TestResultsFragment fragment, WebService webService, OnWebServiceCompleteListener listener) {
        this.fragment = fragment;
        this.webService = webService;
        this.listener = listener;
    }


    @Override
    public void onWebServiceComplete(TestResultList results) {
        // Unlike the refreshable variant, this does not set the refreshable-organization-link
        // flag, so that value stays whatever the results already held.
        results.setFailedOrgs(webService.getFailedOrganizations());
        listener.onWebServiceComplete(results);
    }
}
