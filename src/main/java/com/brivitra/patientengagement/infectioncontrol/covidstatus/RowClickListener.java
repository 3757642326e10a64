/*
 * Click handler that only toggles the owning detail row's subtext, without sending any
 * accessibility event.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final CovidStatusDetailRow owner;

    RowClickListener(CovidStatusDetailRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.toggleSubtext();
    }
}
