/*
 * Completion listener for a patient's title request, built by loadPatientTitles with the view
 * model and the requesting context. It finds that context's LiveData in patientData and posts the
 * response's title list with postValue, which works off the main thread. If no entry exists, it
 * calls errorCallback, when set, with a null exception.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.education.models.EducationTitleList;
import com.brivitra.patientengagement.education.models.EducationTitlesResponse;

class PatientCompleteForwarder implements OnWebServiceCompleteListener<EducationTitlesResponse> {
    final EducationTitleViewModel viewModel;
    final PatientContext patientContext;

    PatientCompleteForwarder(EducationTitleViewModel viewModel, PatientContext patientContext) {
        this.viewModel = viewModel;
        this.patientContext = patientContext;
    }

    @Override
    public void onWebServiceComplete(EducationTitlesResponse response) {
        MutableLiveData<EducationTitleList> data = viewModel.patientData.get(patientContext);
        if (data == null) {
            if (viewModel.errorCallback != null) {
                viewModel.errorCallback.onError(null);
            }
        } else {
            data.postValue(response.getTitleList());
        }
    }
}
