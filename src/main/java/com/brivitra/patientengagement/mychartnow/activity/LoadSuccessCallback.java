package com.brivitra.patientengagement.mychartnow.activity;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

/**
 * Shows the loaded encounter in the client Fragment.
 */
class LoadSuccessCallback implements OnWebServiceCompleteListener<WelcomeInfo> {
    final MyChartNowFragment fragment;

    LoadSuccessCallback(MyChartNowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(WelcomeInfo result) {
        // A response without an encounter has nothing to show; it is treated as a failed load.
        if (result == null || result.getEncounter() == null) {
            fragment.showWebServiceError(null);
            return;
        }
        fragment.showEncounter(result);
    }
}
