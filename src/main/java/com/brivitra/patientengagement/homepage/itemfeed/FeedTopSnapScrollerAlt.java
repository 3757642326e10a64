/*
 * Default-speed smooth scroller that brings its target row flush with the list's top edge; it
 * behaves like FeedTopSnapScroller.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

class FeedTopSnapScrollerAlt extends LinearSmoothScroller {
    final FeedView feedView;

    FeedTopSnapScrollerAlt(FeedView feedViewParam, Context context) {
        super(context);
        feedView = feedViewParam;
    }

    @Override
    protected int getVerticalSnapPreference() {

        return SNAP_TO_START;
    }
}
