package com.brivitra.patientengagement.authentication.twofactor;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Moves focus to the view and announces it to screen readers; nothing happens once the fragment
 * has left its activity.
 */
class FocusViewRunnable implements Runnable {
    final TwoFactorConfirmationFragment fragment;
    final View view;

    FocusViewRunnable(TwoFactorConfirmationFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || view == null) return;

        view.setFocusable(true);
        view.requestFocus();
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
