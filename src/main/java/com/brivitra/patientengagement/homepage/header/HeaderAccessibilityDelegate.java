/*
 * Accessibility delegate that keeps the default node setup and then marks the host to be read
 * after the header view's patient image. Screen readers therefore reach the patient image first.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class HeaderAccessibilityDelegate extends AccessibilityDelegateCompat {

    final HeaderView headerView;

    HeaderAccessibilityDelegate(HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setTraversalAfter(headerView.mPatientImage);
    }
}
