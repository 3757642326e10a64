/*
 * A posted task that reports its view as focused to accessibility services, such as a screen
 * reader, when it runs.
 */
package com.brivitra.patientengagement.authentication.twofactor;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class AccessibilityEventRunnable implements Runnable {
    final VerificationCodeFragment fragment;
    final View view;

    AccessibilityEventRunnable(VerificationCodeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
