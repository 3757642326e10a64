/*
 * Accessibility delegate that keeps the default node setup but clears any traversal-after link on
 * its host.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class FeedAccessibilityDelegate extends AccessibilityDelegateCompat {
    final FeedView feedView;

    FeedAccessibilityDelegate(FeedView feedViewParam) {
        feedView = feedViewParam;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Passing null removes any previously set ordering, so the host is visited in the default
        // traversal order.
        info.setTraversalAfter(null);
    }
}
