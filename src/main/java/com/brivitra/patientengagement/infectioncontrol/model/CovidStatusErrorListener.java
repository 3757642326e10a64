/*
 * When a fetch fails, posts null to the owning view model's LiveData, so observers must handle a
 * null status. The exception itself is ignored, and LiveData.setValue must run on the main thread.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class CovidStatusErrorListener implements OnWebServiceErrorListener {

    final CovidStatusViewModel viewModel;

    CovidStatusErrorListener(CovidStatusViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        this.viewModel.covidStatusLiveData.setValue(null);
    }
}
