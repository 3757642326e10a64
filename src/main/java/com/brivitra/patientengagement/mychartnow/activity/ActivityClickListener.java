/*
 * Click handler bound to one activity button; a tap passes that button's encounter feature back to
 * the fragment, which decides how to launch it.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import android.view.View;

import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;

class ActivityClickListener implements View.OnClickListener {
    final MyChartNowActivityFragment fragment;
    final EncounterFeature feature;

    ActivityClickListener(MyChartNowActivityFragment fragment, EncounterFeature feature) {
        this.fragment = fragment;
        this.feature = feature;
    }

    @Override
    public void onClick(View view) {
        fragment.launchActivity(feature);
    }
}
