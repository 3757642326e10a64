package com.brivitra.patientengagement.mychartnow.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility event interception which expands the app bar and scrolls to the top of the content.
 */
class ExpandAndScrollToTopDelegate extends View.AccessibilityDelegate {
    /**
     * Holds the fragment whose appBarLayout and scrollView fields are read on each focus event.
     * Either may be null while no view exists.
     */
    final FullscreenFragment owner;

    ExpandAndScrollToTopDelegate(FullscreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Check for accessibility focus
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && owner.appBarLayout != null && owner.scrollView != null) {
            // Expanding without animation before scrolling to the top keeps the focused item in
            // view at once instead of after an animation.
            owner.appBarLayout.setExpanded(true, false);
            owner.scrollView.fullScroll(View.FOCUS_UP);
        }
        // The event is always passed to the default handler, so focus behaves as usual.
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }
}
