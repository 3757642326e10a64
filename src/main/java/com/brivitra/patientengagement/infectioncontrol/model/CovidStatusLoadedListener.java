/*
 * When a fetch completes, stores the result in the owning view model's LiveData with setValue,
 * which notifies active observers and must run on the main thread.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

class CovidStatusLoadedListener implements OnWebServiceCompleteListener<CovidStatus> {

    final CovidStatusViewModel viewModel;

    CovidStatusLoadedListener(CovidStatusViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onWebServiceComplete(CovidStatus result) {
        this.viewModel.covidStatusLiveData.setValue(result);
    }
}
