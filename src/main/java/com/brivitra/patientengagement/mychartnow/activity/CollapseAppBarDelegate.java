package com.brivitra.patientengagement.mychartnow.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility event interception which collapses the app bar when a child gains accessibility focus.
 */
class CollapseAppBarDelegate extends View.AccessibilityDelegate {
    final FullscreenFragment owner;

    CollapseAppBarDelegate(FullscreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Check for accessibility focus
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && owner.appBarLayout != null) {
            // The app bar collapses without animation so it does not cover the newly focused
            // child.
            owner.appBarLayout.setExpanded(false, false);
        }
        // The event is still passed on to the default handler.
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
