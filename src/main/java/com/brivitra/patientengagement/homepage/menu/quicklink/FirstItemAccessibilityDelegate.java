/*
 * Accessibility delegate that makes the host view's node read right after the circle of the entry
 * at index 0 in the owner's items list.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class FirstItemAccessibilityDelegate extends AccessibilityDelegateCompat {
    final QuickLinksView owner;
    FirstItemAccessibilityDelegate(QuickLinksView ql) {
        super();
        owner = ql;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // The list is read each time node info is built, so the target follows the list's current
        // order, including after loadQuickLinks swaps entries.
        info.setTraversalAfter(owner.items.get(0).circleView);
    }
}
