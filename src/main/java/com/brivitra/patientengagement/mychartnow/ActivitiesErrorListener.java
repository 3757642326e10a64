/*
 * Turns a failed current-context request into an error callback. The callback carries a string
 * resource id chosen from the patient's now-context type, or 0 when no type applies; the exception
 * itself is not used.
 */
package com.brivitra.patientengagement.mychartnow;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.models.ContextType;

class ActivitiesErrorListener implements OnWebServiceErrorListener
{
    final MyChartNowComponentAPI api;
    final PatientContext context;
    final IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded loaded;

    ActivitiesErrorListener(MyChartNowComponentAPI api, PatientContext context, IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded loaded) {
        this.api = api;
        this.context = context;
        this.loaded = loaded;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception)
    {
        String nowContextString = context.getPatient().getNowContextId();
        // A blank id skips the lookup, and an unrecognized id makes getValueFromString return
        // null; both cases fall into the same branch below.
        ContextType contextType = !StringUtils.isNullOrWhiteSpace(nowContextString) ? ContextType.getValueFromString(nowContextString) : null;
        // Zero means no specific message: a patient with a whitespace-only context id gets 0
        // passed to myChartNowActivitiesError.
        @StringRes int error = (contextType != null) ? contextType.getGenericErrorMessage() : 0;
        loaded.myChartNowActivitiesError(error);
    }
}
