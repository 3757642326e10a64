/*
 * Accessibility delegate that places its host after the last quick link in screen-reader traversal
 * order.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class FeedQuickLinkAccessibilityDelegate extends AccessibilityDelegateCompat {
    final FeedView feedView;

    FeedQuickLinkAccessibilityDelegate(FeedView feedViewParam) {
        feedView = feedViewParam;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);

        // On each node initialisation, searches from the root of the error banner's hierarchy for
        // the view tagged as the last quick link, so the ordering follows the current layout.
        View feedView = this.feedView.findRootView(this.feedView.errorBanner);
        View lastView = feedView.findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
        info.setTraversalAfter(lastView);
    }
}
