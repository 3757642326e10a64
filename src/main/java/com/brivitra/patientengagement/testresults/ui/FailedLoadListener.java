/*
 * Turns any web service error during the initial load into the fragment's load-error handling.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class FailedLoadListener implements OnWebServiceErrorListener {

    final TestResultsFragment fragment;

    FailedLoadListener(TestResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // The exception is not inspected; every failure takes the same path.
        fragment.onLoadError();
    }
}
