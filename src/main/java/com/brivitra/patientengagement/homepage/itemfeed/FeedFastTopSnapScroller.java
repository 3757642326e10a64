/*
 * Smooth scroller that brings its target row's top flush with the top of the list while scrolling
 * at half the default speed.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class FeedFastTopSnapScroller extends LinearSmoothScroller {
    final FeedView feedView;

    FeedFastTopSnapScroller(FeedView feedViewParam, Context context) {
        super(context);
        feedView = feedViewParam;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Doubling the base milliseconds spent per pixel halves the scroll speed.
        return super.calculateSpeedPerPixel(displayMetrics) * 2.0f;
    }

    @Override
    protected int getVerticalSnapPreference() {

        return SNAP_TO_START;
    }
}
