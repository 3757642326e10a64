/*
 * Starts the screening questionnaire for the status it was built with, as an activity for result,
 * so the owning fragment can reload the card when the questionnaire returns.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.content.Intent;
import android.view.View;

import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;

/**
 * Click listener for the link to the screening questionnaire.
 */
class DeepLinkClickListener implements View.OnClickListener {
    final CovidStatusFragment owner;
    final IDeepLinkComponentAPI api;
    final CovidStatus status;

    DeepLinkClickListener(CovidStatusFragment f, IDeepLinkComponentAPI api, CovidStatus status){
        owner = f;
        this.api = api;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when the API is missing or the status has no screening URL.
        if (api != null && !StringUtils.isNullOrWhiteSpace(status.getScreeningEpicHttp())) {
            Intent questionnaire = api.makeIntentForActivity(status.getScreeningEpicHttp(), owner.patientContext.getPatient(), owner.getContext());
            // This shared request code is what CovidStatusFragment.onActivityResult matches to
            // show the loading view and refresh the status.
            owner.startActivityForResult(questionnaire, CovidStatusFragment.activityRequestCode);
        }
    }
}
