package com.brivitra.patientengagement.careteam.fragments;

import android.view.View;

import java.util.ArrayList;

/**
 * Replaces the widget's provider row with freshly built provider views.
 */
class ProviderViewsRunnable implements Runnable {

    final EncounterSpecificProviderWidgetFragment widget;
    final ArrayList<View> views;

    ProviderViewsRunnable(EncounterSpecificProviderWidgetFragment widget, ArrayList<View> views) {
        this.widget = widget;
        this.views = views;
    }

    @Override
    public void run() {
        if (widget.providerContainer == null) {
            return;
        }
        widget.providerContainer.removeAllViews();
        for (View view : views) {
            widget.providerContainer.addView(view);
        }
    }
}
