package com.brivitra.patientengagement.mychartnow.activity;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Reports a failed load to the client Fragment.
 */
class LoadFailureCallback implements OnWebServiceErrorListener {
    final MyChartNowFragment fragment;

    LoadFailureCallback(MyChartNowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        fragment.showWebServiceError(exception);
    }
}
