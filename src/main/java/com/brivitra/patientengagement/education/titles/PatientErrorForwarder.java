/*
 * Error listener for a patient's title request: it forwards the web-service exception to the view
 * model's errorCallback, checked when the failure arrives, and drops it when none is set.
 */
package com.brivitra.patientengagement.education.titles;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class PatientErrorForwarder implements OnWebServiceErrorListener {
    final EducationTitleViewModel viewModel;

    PatientErrorForwarder(EducationTitleViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        if (viewModel.errorCallback != null) {
            viewModel.errorCallback.onError(exception);
        }
    }
}
