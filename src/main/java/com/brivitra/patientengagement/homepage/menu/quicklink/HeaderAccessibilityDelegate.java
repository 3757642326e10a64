/*
 * Accessibility delegate that makes the host view's node read right after the view tagged
 * ACCESSIBILITY_HEADER_LAST_ITEM, searched from the top of the owner's view hierarchy.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class HeaderAccessibilityDelegate extends AccessibilityDelegateCompat {
    final QuickLinksView owner;
    HeaderAccessibilityDelegate(QuickLinksView ql) {
        super();
        owner = ql;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // The lookup runs each time node info is built, so the tagged view has to be attached to
        // the same hierarchy as the owner by then.
        info.setTraversalAfter(owner.findRootView(owner).findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM"));
    }
}
