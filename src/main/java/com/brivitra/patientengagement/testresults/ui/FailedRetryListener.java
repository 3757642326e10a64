/*
 * Sends any web service error during a retry to the fragment's shared load-error handler.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class FailedRetryListener implements OnWebServiceErrorListener {

    final TestResultsFragment fragment;

    FailedRetryListener(TestResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // The exception is not used; every failure calls onLoadError.
        fragment.onLoadError();
    }

}
