/*
 * Sends any web service error during a reload to the fragment's shared load-error handler.
 */
package com.brivitra.patientengagement.testresults.ui;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class FailedReloadListener implements OnWebServiceErrorListener {

    final TestResultsFragment fragment;

    FailedReloadListener(TestResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // The exception details are ignored; each failure just calls onLoadError.
        fragment.onLoadError();
    }
}
