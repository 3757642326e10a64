/*
 * Turns a finished current-context response into the activities callback. onWebServiceComplete
 * gives the response and the stored patient context to the component API, which reduces the
 * encounter's features to descriptor strings, and passes that list on.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

class ActivitiesCompleteListener implements OnWebServiceCompleteListener<WelcomeInfo>
{
    final MyChartNowComponentAPI api;
    final IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded loaded;
    final PatientContext context;

    ActivitiesCompleteListener(MyChartNowComponentAPI api, IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded loaded, PatientContext context) {
        this.api = api;
        this.loaded = loaded;
        this.context = context;
    }

    @Override
    public void onWebServiceComplete(WelcomeInfo result)
    {
        // The list is empty, not null, when the response, encounter, bedside context or feature
        // list is missing.
        loaded.myChartNowActivitiesLoaded(api.getActivityDescriptors(result, context));
    }
}
