/*
 * Click handler for a detail row that first announces the row's root layout as focused to
 * accessibility services, then toggles the row's subtext.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityClickListener implements View.OnClickListener {
    final CovidStatusDetailRow owner;

    AccessibilityClickListener(CovidStatusDetailRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.rootLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        owner.toggleSubtext();
    }
}
