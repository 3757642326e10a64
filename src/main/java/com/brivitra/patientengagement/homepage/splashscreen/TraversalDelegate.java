/*
 * Accessibility delegate that keeps the default node info and then places its host after the
 * selection view's subtitle, so TalkBack reads the switch after the selection heading.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class TraversalDelegate extends AccessibilityDelegateCompat {
    final ProxySplashScreenView owner;

    TraversalDelegate(ProxySplashScreenView owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setTraversalAfter(owner.selectionView.getLastTitleLabel());
    }
}
