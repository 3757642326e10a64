/*
 * Turns any schedule request error into one run of the given error callback. Neither the exception
 * nor the stored delegate is consulted.
 */
package com.brivitra.patientengagement.happeningsoon.events;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class TimelineErrorListener implements OnWebServiceErrorListener {
    final TimelineDelegate fragment;
    final Runnable errorCallback;

    TimelineErrorListener(TimelineDelegate d, Runnable callback) {
        fragment = d;
        errorCallback = callback;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException ex) {
        errorCallback.run();
    }
}
