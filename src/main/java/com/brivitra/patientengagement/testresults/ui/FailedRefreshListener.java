/*
 * Sends any web service error during a refresh to the same load-error handler used for the first
 * load.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class FailedRefreshListener implements OnWebServiceErrorListener {

    final TestResultsFragment fragment;

    FailedRefreshListener(TestResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // The exception is dropped, so refresh failures cannot be told apart from load failures.
        fragment.onLoadError();
    }

}
