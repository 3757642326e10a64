/*
 * Exposes the patient's COVID status as LiveData and loads it through a web service. The service's
 * complete and error listeners write the result, or null on failure, back into the shared
 * covidStatusLiveData field.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;

@SuppressWarnings("WeakerAccess")
public class CovidStatusViewModel extends ViewModel {

    /**
     * Created by the first getCovidStatus call. Both listeners write into it, so it must exist
     * before any load finishes.
     */
    MutableLiveData<CovidStatus> covidStatusLiveData;

    @NonNull
    public LiveData<CovidStatus> getCovidStatus(@NonNull PatientContext pc) {
        // Only the first call starts a load. Later calls return the same LiveData without fetching
        // again, even when they pass a different PatientContext.
        if (covidStatusLiveData == null) {
            covidStatusLiveData = new MutableLiveData<>();
            loadCovidStatus(pc);
        }
        return covidStatusLiveData;
    }

    public void refreshCovidStatus(@NonNull PatientContext pc) {
        loadCovidStatus(pc);
    }

    private void loadCovidStatus(PatientContext patientContext) {
        WebService<CovidStatus> svc = CovidStatus.fetchCovidStatus(patientContext);
        svc.setCompleteListener(new CovidStatusLoadedListener(this));
        svc.setErrorListener(new CovidStatusErrorListener(this));
        svc.run();
    }
}
