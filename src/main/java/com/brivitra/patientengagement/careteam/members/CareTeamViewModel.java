/*
 * Caches one LiveData of OptionMenu for each encounter context and each patient context, in two
 * maps created on first use. The public getters create an empty LiveData the first time a context
 * is asked for and start a single web service load. Later calls return the same LiveData without
 * loading again. On success, the response members are wrapped in an OptionMenu and published. A
 * null response, missing members or a service failure is reported through the optional
 * ErrorCallback and leaves the LiveData without a value. Patient loads also record the
 * organizations the service reports as failed.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.careteam.CareTeamResponse;
import com.brivitra.patientengagement.careteam.CareTeamServiceFactory;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CareTeamViewModel extends ViewModel
{
    /**
     * Set only when a patient load succeeds, and replaced by each later success; it stays null
     * until then.
     */
    List<PEOrganizationInfo> failedOrganizations;
    /**
     * Keyed by context object, so lookups depend on the context's equals and hashCode.
     */
    private Map<EncounterContext, MutableLiveData<OptionMenu>> encounterOptionMenus;
    private Map<PatientContext, MutableLiveData<OptionMenu>> patientOptionMenus;

    /**
     * Creates the map and entry if needed, then publishes with setValue, which LiveData requires
     * to be called on the main thread.
     */
    private void putEncounterOptionMenu(EncounterContext encounterContext, OptionMenu optionMenu)
    {
        if(encounterOptionMenus == null)
        {
            encounterOptionMenus = new HashMap<>();
        }
        if(!encounterOptionMenus.containsKey(encounterContext))
        {
            encounterOptionMenus.put(encounterContext, new MutableLiveData<>());
        }
        encounterOptionMenus.get(encounterContext).setValue(optionMenu);
    }

    private void putPatientOptionMenu(PatientContext patientContext, OptionMenu optionMenu)
    {
        if(patientOptionMenus == null)
        {
            patientOptionMenus = new HashMap<>();
        }
        if(!patientOptionMenus.containsKey(patientContext))
        {
            patientOptionMenus.put(patientContext, new MutableLiveData<>());
        }
        patientOptionMenus.get(patientContext).setValue(optionMenu);
    }

    /**
     * A null encounter is reported as a RequestParsingError, and no request is made. Otherwise one
     * of two treatment team services is chosen. Both paths publish the same kind of OptionMenu and
     * report errors the same way.
     */
    private void loadEncounterOptionMenus(Context context, EncounterContext encounterContext, ErrorCallback callback)
    {
        if(encounterContext.getEncounter() == null)
        {
            if(callback != null)
            {
                callback.onError(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            }
            return;
        }
        IWebService service;
        OnWebServiceErrorListener errorListener;
        // The 2019 service is used only when an organization exists and supports
        // TREATMENT_TEAM_2019; a null organization falls back to the older service.
        if(encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019))
        {
            IWebService<CareTeamResponse.Treatment2019Response> newService = CareTeamServiceFactory.getInstance().getTreatmentTeam2019(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier(), true);
            // A response without members counts as failure and becomes a WebUnknownError instead
            // of an empty menu.
            service = newService.setCompleteListener(response -> {
                if(response != null && response.getMembers() != null)
                {
                    putEncounterOptionMenu(encounterContext, new OptionMenu(context, response.getMembers()));
                }
                else if(callback != null)
                {
                    callback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                }
            });
            errorListener = exception -> {
                if(callback != null)
                {
                    callback.onError(exception);
                }
            };
        }
        else
        {
            IWebService<CareTeamResponse.TreatmentTeamResponse> newService = CareTeamServiceFactory.getInstance().getTreatmentTeam(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier(), true);
            service = newService.setCompleteListener(response -> {
                if(response != null && response.getMembers() != null)
                {
                    putEncounterOptionMenu(encounterContext, new OptionMenu(context, response.getMembers()));
                }
                else if(callback != null)
                {
                    callback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                }
            });
            errorListener = exception -> {
                if(callback != null)
                {
                    callback.onError(exception);
                }
            };
        }
        // The error listener is attached before run() starts the request, so an early failure
        // still reaches the callback.
        service.setErrorListener(errorListener).run();
    }

    private void loadPatientOptionMenus(Context context, PatientContext patientContext, ErrorCallback callback)
    {
        // The cast to WebService gives access to getFailedOrganizations, which the completion
        // listener reads through the captured service.
        WebService<CareTeamResponse.PatientResponse> service = (WebService<CareTeamResponse.PatientResponse>) CareTeamServiceFactory.getInstance().getCareTeam(patientContext, new String[]{}, new String[]{}, true, true);
        service.setCompleteListener(response -> {
            if(response != null && response.getMembers() != null)
            {
                // Stored before publishing, so observers notified by setValue can already read the
                // matching failed-organization list.
                failedOrganizations = service.getFailedOrganizations();
                putPatientOptionMenu(patientContext, new OptionMenu(context, response.getMembers()));
            }
            else if(callback != null)
            {
                callback.onError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
            }
        }).setErrorListener(exception -> {
            if(callback != null)
            {
                callback.onError(exception);
            }
        }).run();
    }

    /**
     * The placeholder LiveData is inserted before loading starts, so a second call while loading
     * returns it instead of starting another request. After a failure the empty entry stays in the
     * map, and later calls for that context return it without loading again.
     */
    public LiveData<OptionMenu> getEncounterOptionMenus(Context context, EncounterContext encounterContext, ErrorCallback errorCallback)
    {
        if(encounterOptionMenus == null)
        {
            encounterOptionMenus = new HashMap<>();
        }
        if (!encounterOptionMenus.containsKey(encounterContext))
        {
            encounterOptionMenus.put(encounterContext, new MutableLiveData<>());
            loadEncounterOptionMenus(context, encounterContext, errorCallback);
        }
        return encounterOptionMenus.get(encounterContext);
    }

    /**
     * Follows the same rules as the encounter getter: one load per patient context, with the
     * placeholder inserted first.
     */
    public LiveData<OptionMenu> getPatientOptionMenus(Context context, PatientContext patientContext, ErrorCallback errorCallback)
    {
        if(patientOptionMenus == null)
        {
            patientOptionMenus = new HashMap<>();
        }
        if (!patientOptionMenus.containsKey(patientContext))
        {
            patientOptionMenus.put(patientContext, new MutableLiveData<>());
            loadPatientOptionMenus(context, patientContext, errorCallback);
        }
        return patientOptionMenus.get(patientContext);
    }
    /**
     * Returns null until a patient load has succeeded.
     */
    public List<PEOrganizationInfo> getFailedOrganizations()
    {
        return failedOrganizations;
    }

    /**
     * Receives validation errors, unknown-response errors and service exceptions alike. Every
     * caller checks for null, so passing no callback is allowed.
     */
    public interface ErrorCallback
    {
        void onError(WebServiceFailedException exception);
    }
}
