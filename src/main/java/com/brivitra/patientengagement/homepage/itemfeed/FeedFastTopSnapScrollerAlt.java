/*
 * Smooth scroller that aligns its target row with the list's top edge at half the default scroll
 * speed; its behaviour matches FeedFastTopSnapScroller.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class FeedFastTopSnapScrollerAlt extends LinearSmoothScroller {
    final FeedView feedView;

    FeedFastTopSnapScrollerAlt(FeedView feedViewParam, Context context) {
        super(context);
        feedView = feedViewParam;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Twice the base milliseconds per pixel means the scroll runs at half speed.
        return super.calculateSpeedPerPixel(displayMetrics) * 2.0f;
    }

    @Override
    protected int getVerticalSnapPreference() {

        return SNAP_TO_START;
    }
}
