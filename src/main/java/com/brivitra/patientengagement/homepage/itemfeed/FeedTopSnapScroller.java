/*
 * Smooth scroller at the default speed that snaps the target row's top to the top of the list.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

class FeedTopSnapScroller extends LinearSmoothScroller {
    final FeedView feedView;

    FeedTopSnapScroller(FeedView feedViewParam, Context context) {
        super(context);
        feedView = feedViewParam;
    }

    @Override
    protected int getVerticalSnapPreference() {

        return SNAP_TO_START;
    }
}
