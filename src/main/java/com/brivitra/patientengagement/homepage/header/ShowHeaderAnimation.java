/*
 * Drives the proxy selection content's top margin on every frame, scaling a fixed target margin by
 * the interpolated time. Each value is written back through setLayoutParams.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Expands the proxy selection content by animating its top margin from zero to the target margin.
 */
class ShowHeaderAnimation extends Animation {

    final HeaderView headerView;
    final int targetMargin;

    ShowHeaderAnimation(HeaderView headerView, int targetMargin) {
        this.headerView = headerView;
        this.targetMargin = targetMargin;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, Transformation t) {
        // The cast requires the content's parent to be a RelativeLayout, otherwise a
        // ClassCastException is thrown.
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) headerView.mProxySelectionContent.getLayoutParams();
        // Example: targetMargin 300 gives 0 at the start, 150 halfway and 300 at the end. A
        // negative target moves the content upward instead, and the int cast truncates toward
        // zero.
        layoutParams.topMargin = (int) (targetMargin * interpolatedTime);

        // A view will re-lay out it's sub-components only on certain position/size changes, so if
        // we do what we would normally do for a linear layout and only set the margins in this
        // method, we don't trigger a proper re-layout
        headerView.mProxySelectionContent.setLayoutParams(layoutParams);
    }
}
