/*
 * Click handler for a confirmation dialog: it closes the dialog, then asks the route activity to
 * recalculate the route from the current location.
 */
package com.evmetia.medinav3.map;

import android.view.View;

import com.evmetia.medinav3.ui.ConfirmationDialog;

class RecalculateRouteClickListener implements View.OnClickListener {

    final MultiMapRouteActivity routeActivity;
    final ConfirmationDialog dialog;

    RecalculateRouteClickListener(MultiMapRouteActivity routeActivity, ConfirmationDialog dialog) {
        this.routeActivity = routeActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the recalculation starts.
        dialog.dismiss();
        routeActivity.routeRecalculateFromCurrentLocation(true, false);
    }
}
