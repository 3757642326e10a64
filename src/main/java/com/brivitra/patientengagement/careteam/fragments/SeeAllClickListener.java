/*
 * Opens the full provider list for the widget's encounter as a new workflow when the see-all entry
 * is tapped.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.view.View;

import com.brivitra.patientengagement.core.component.NavigationType;

class SeeAllClickListener implements View.OnClickListener {

    final EncounterSpecificProviderWidgetFragment widget;

    SeeAllClickListener(EncounterSpecificProviderWidgetFragment widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // The click does nothing without an encounter context or a component host.
        if (widget.encounterContext != null && widget.getComponentHost() != null) {
            ProviderListFragment fragment =
                    ProviderListFragment.newInstance(widget.encounterContext, true, widget.activityTitle);
            widget.getComponentHost().launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
        }
    }
}
