/*
 * Drives the proxy selection content's top margin on every frame. The margin comes from a fixed
 * offset plus the proxy selection view's current height, and each value is written back through
 * setLayoutParams.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Collapses the proxy selection content by animating its top margin towards the negative of the
 * offset plus the current height of the proxy selection view, computed on every frame.
 */
class HideHeaderAnimation extends Animation {

    final HeaderView headerView;
    final int offset;

    HideHeaderAnimation(HeaderView headerView, int offset) {
        this.headerView = headerView;
        this.offset = offset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The height is read again on every frame, so if the view's height changes partway
        // through, the target margin changes with it.
        final int targetMargin = -(offset + headerView.mHeaderView.getHeight());
        // The cast assumes the content's parent is a RelativeLayout; with any other kind of layout
        // params it throws ClassCastException.
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) headerView.mProxySelectionContent.getLayoutParams();
        // Example: offset 10 and height 200 give a target of -210. interpolatedTime 0 gives -210,
        // 0.5 gives -105, and 1 gives 0. The int cast truncates toward zero.
        layoutParams.topMargin = (int) (targetMargin * (1 - interpolatedTime));

        // A view will re-lay out it's sub-components only on certain position/size changes, so if
        // we do what we would normally do for a linear layout and only set the margins in this
        // method, we don't trigger a proper re-layout
        headerView.mProxySelectionContent.setLayoutParams(layoutParams);
    }
}
