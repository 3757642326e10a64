/*
 * Opens the clinical test results screen through the deep-link API for the history fragment's
 * patient when tapped.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.view.View;

import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

/**
 * {@link View.OnClickListener} for "see all test results in clinical"
 */
class ClinicalResultsClickListener implements View.OnClickListener {

    final CovidStatusHistoryFragment owner;
    final IDeepLinkComponentAPI api;

    ClinicalResultsClickListener(CovidStatusHistoryFragment f, IDeepLinkComponentAPI api) {
        owner = f;
        this.api = api;
    }

    @Override
    public void onClick(View v) {
        // With no deep-link API available, the tap does nothing.
        if (api != null) {
            // No parameters are passed, so the link carries only the path.
            String deepLink = api.constructEpicHttpDeepLinkUrl("clinical/testresults", null);
            api.launchActivity(owner.getContext(), owner.patientContext.getPatient(), deepLink, null);

        }
    }
}
