/*
 * Reopens the past questionnaire of one screening submission for the history fragment's patient.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.view.View;

import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningSubmission;

/**
 * Click listener that will attempt to launch the past questionnaire specified by
 * an {@link ScreeningSubmission}
 */
class DeepLinkUrlClickListener implements View.OnClickListener {

    final CovidStatusHistoryFragment owner;
    final IDeepLinkComponentAPI api;
    final ScreeningSubmission item;

    DeepLinkUrlClickListener(CovidStatusHistoryFragment owner, IDeepLinkComponentAPI api, ScreeningSubmission item) {
        this.owner = owner;
        this.api = api;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Skips the launch when no deep-link API is available or the submission's URL is null or
        // whitespace. Unlike the screening link, this launch waits for no result, so nothing is
        // refreshed afterward.
        if (api != null && !StringUtils.isNullOrWhiteSpace(item.getEpicHttp())) {
            api.launchActivity(owner.getContext(), owner.patientContext.getPatient(), item.getEpicHttp(), null);
        }
    }
}
