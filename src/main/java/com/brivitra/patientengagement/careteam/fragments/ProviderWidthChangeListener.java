/*
 * Recomputes how many provider rows fit across the widget's container whenever its width changes,
 * and redraws the row from the cached menu if that number changed.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.view.View;

import com.brivitra.patientengagement.careteam.members.OptionMenu;

class ProviderWidthChangeListener implements View.OnLayoutChangeListener {

    final EncounterSpecificProviderWidgetFragment widget;
    final double margin;
    final int itemHeight;

    ProviderWidthChangeListener(EncounterSpecificProviderWidgetFragment widget, double margin, int itemHeight) {
        this.widget = widget;
        this.margin = margin;
        this.itemHeight = itemHeight;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        if (width != (oldRight - oldLeft)) {
            int previousMax = widget.maxProviders;
            // Each slot is one square row plus a margin. Example: width 400, margin 16 and row
            // height 64 give (400 - 16) / 80 = 4.8, so 4 rows; at width 50 the result is 0, so it
            // is raised to 1.
            widget.maxProviders = Math.max(1, (int) ((width - margin) / (itemHeight + margin)));
            // Redraws only when the count changed and data is already loaded; otherwise the next
            // onChanged draws with the new count.
            if (previousMax != widget.maxProviders && widget.providerLiveData != null) {
                OptionMenu menu = widget.providerLiveData.getValue();
                if (menu != null) {
                    widget.showProviders(menu.getDisplayItems());
                }
            }
        }
    }
}
