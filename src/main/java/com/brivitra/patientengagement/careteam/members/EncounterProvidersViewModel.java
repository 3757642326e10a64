package com.brivitra.patientengagement.careteam.members;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * The encounter providers of CareTeamViewModel, for views that report a failed load through
 * showError.
 */
public class EncounterProvidersViewModel extends CareTeamViewModel {

    public interface ErrorListener {
        void showError(WebServiceFailedException e);
    }

    public LiveData<OptionMenu> loadEncounterProviders(Context context, EncounterContext encounterContext, ErrorListener listener) {
        return getEncounterOptionMenus(context, encounterContext, listener == null ? null : listener::showError);
    }
}
