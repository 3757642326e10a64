/*
 * Pushes a history fragment, built from the owning fragment's patient context and latest status,
 * onto the host as a drilldown.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.view.View;

import com.brivitra.patientengagement.core.component.NavigationType;

/**
 * Click listener for the drilldown link navigating to {@link CovidStatusHistoryFragment}.
 */
class DrilldownClickListener implements View.OnClickListener {
    final CovidStatusFragment owner;

    DrilldownClickListener(CovidStatusFragment fragment){
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // owner.status is read at click time, so the history gets whatever status was loaded last.
        CovidStatusHistoryFragment fragment = CovidStatusHistoryFragment.newInstance(owner.patientContext, owner.status);
        // Launch the component.
        owner.host.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }
}
