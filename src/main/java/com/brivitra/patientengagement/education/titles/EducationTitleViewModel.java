/*
 * Keeps one LiveData of education titles per patient context and one per encounter context, and
 * starts a web-service load only the first time a context is asked for. The getters create and
 * store the MutableLiveData before they call the load method. That way the forwarder objects built
 * there can find it in patientData or encounterData when the request finishes, and post the result
 * into it. Failures go to the single ErrorCallback from setErrorCallback, if one is set when the
 * failure arrives. The maps are keyed by context objects, so lookups rely on their equals and
 * hashCode.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationWebServices;
import com.brivitra.patientengagement.education.models.EducationTitleList;

import java.util.HashMap;
import java.util.Map;

public class EducationTitleViewModel extends ViewModel {
    public interface ErrorCallback {
        void onError(WebServiceFailedException exception);
    }

    /**
     * The forwarder classes in this package read these maps and errorCallback directly, so they
     * must stay package-visible.
     */
    Map<PatientContext, MutableLiveData<EducationTitleList>> patientData = new HashMap<>();
    Map<EncounterContext, MutableLiveData<EducationTitleList>> encounterData = new HashMap<>();
    ErrorCallback errorCallback;

    public LiveData<EducationTitleList> getPatientTitles(@NonNull PatientContext patientContext) {
        MutableLiveData<EducationTitleList> data = patientData.get(patientContext);
        if (data == null) {
            data = new MutableLiveData<>();
            // Stored before loading so a later call with an equal context returns this same
            // LiveData and starts no second request; the entry stays even if the load fails.
            patientData.put(patientContext, data);
            loadPatientTitles(patientContext);
        }
        return data;
    }

    public LiveData<EducationTitleList> getEncounterTitles(@NonNull EncounterContext encounterContext) {
        MutableLiveData<EducationTitleList> data = encounterData.get(encounterContext);
        if (data == null) {
            data = new MutableLiveData<>();
            encounterData.put(encounterContext, data);
            loadEncounterTitles(encounterContext);
        }
        return data;
    }

    public void setErrorCallback(ErrorCallback e) {
        errorCallback = e;
    }

    private void loadPatientTitles(@NonNull PatientContext patientContext) {
        EducationWebServices.getInstance().getPatientEducationTitles("", patientContext)
            .setCompleteListener(new PatientCompleteForwarder(this, patientContext))
            .setErrorListener(new PatientErrorForwarder(this))
            .run();
    }

    private void loadEncounterTitles(@NonNull EncounterContext encounterContext) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter, no request starts, so the LiveData returned by getEncounterTitles
        // gets no value from this call.
        if (encounter == null) {
            return;
        }
        EducationWebServices.getInstance().getEncounterEducationTitles(encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier())
            .setCompleteListener(new EncounterCompleteForwarder(this, encounterContext))
            .setErrorListener(new EncounterErrorForwarder(this))
            .run();
    }
}
