/*
 * Opens the detail screen of one lab test result through the deep-link API for the history
 * fragment's patient.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.view.View;

import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.model.LabTestResult;

import java.util.HashMap;

/**
 * {@link View.OnClickListener} for a COVID test result detail item: takes the user to the test
 * result detail.
 */
class TestResultDetailClickListener implements View.OnClickListener {
    final CovidStatusHistoryFragment owner;
    final IDeepLinkComponentAPI api;
    final LabTestResult result;

    TestResultDetailClickListener(CovidStatusHistoryFragment f, IDeepLinkComponentAPI api, LabTestResult result) {
        owner = f;
        this.api = api;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        // Without a deep-link API the tap does nothing.
        if (api != null) {
            // The link carries two parameters: the result's id under orderid, and a fixed
            // isOrderIdEncrypted value of "0".
            HashMap<String, String> params = new HashMap<>();
            params.put("orderid", result.getId());
            params.put("isOrderIdEncrypted", "0");
            String deepLink = api.constructEpicHttpDeepLinkUrl("testresults/detail", params);
            api.launchActivity(owner.getContext(), owner.patientContext.getPatient(), deepLink, null);
        }
    }
}
