/*
 * Sits between a live current-context request and the caller's listener: each fresh response is
 * first cached under its patient context and then forwarded unchanged.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

class ContextCompleteListener implements OnWebServiceCompleteListener<WelcomeInfo>
{
    final MyChartNowComponentAPI api;
    final PatientContext context;
    final OnWebServiceCompleteListener listener;

    ContextCompleteListener(MyChartNowComponentAPI api, PatientContext context, OnWebServiceCompleteListener listener) {
        this.api = api;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onWebServiceComplete(WelcomeInfo result)
    {
        // Because caching happens before forwarding, a load started from inside the listener
        // already finds this response in the cache.
        api.cacheResponse(context, result);
        listener.onWebServiceComplete(result);
    }
}
