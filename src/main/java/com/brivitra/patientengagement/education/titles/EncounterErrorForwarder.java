/*
 * Error listener for an encounter's title request: it passes the web-service exception to the view
 * model's errorCallback, read at the time of failure, and does nothing when none is set.
 */
package com.brivitra.patientengagement.education.titles;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class EncounterErrorForwarder implements OnWebServiceErrorListener {
    final EducationTitleViewModel viewModel;

    EncounterErrorForwarder(EducationTitleViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        if (viewModel.errorCallback != null) {
            viewModel.errorCallback.onError(exception);
        }
    }
}
