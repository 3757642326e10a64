/*
 * Sends a view-focused accessibility event from the token title view; ShareTokenFragment.onStart
 * posts it so the event fires once the queued message runs, after the view is laid out.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

class AccessibilityEventRunnable implements Runnable {
    final ShareTokenFragment fragment;
    final TextView titleView;
    AccessibilityEventRunnable(ShareTokenFragment fragment, TextView titleView) {
        this.fragment = fragment;
        this.titleView = titleView;
    }
    @Override
    public void run() {
        titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
