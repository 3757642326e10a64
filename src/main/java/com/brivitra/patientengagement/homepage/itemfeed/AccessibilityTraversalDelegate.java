/*
 * Sets the TalkBack reading order for one feed cell by pointing its accessibility node's
 * traversal-after at a view found by tag under the cell's root view, so the feed is read in
 * sequence after whatever precedes it.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemViewHolder;

class AccessibilityTraversalDelegate extends AccessibilityDelegateCompat {
    final int position;
    final FeedItemViewHolder holder;
    final FeedItemAdapter adapter;

    AccessibilityTraversalDelegate(FeedItemAdapter adapter, final int position, final FeedItemViewHolder holder) {
        super();

        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    // Orders TalkBack traversal so each feed cell is read after the view tagged before it
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Cells are tagged by index one below their adapter position: for example, position 5
        // gives index 4 and is read after the view tagged ACCESSIBILITY_FEED_4.
        int index = position - 1;

        View traversalAfter;

        // Index 1 is the first cell, so it follows the error banner's dismiss view when the banner
        // is shown, and otherwise the last quick link.
        if (index == 1) {
            if (adapter.hasAccessibilityErrorBanner(holder.itemView)) {
                traversalAfter = adapter.findRootView(holder.itemView).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS");
            } else {
                traversalAfter = adapter.findRootView(holder.itemView).findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
            }
        } else {
            traversalAfter = adapter.findRootView(holder.itemView).findViewWithTag("ACCESSIBILITY_FEED_" + index);
        }

        info.setTraversalAfter(traversalAfter);
    }
}
