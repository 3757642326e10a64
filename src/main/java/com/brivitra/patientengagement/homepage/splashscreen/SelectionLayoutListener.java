/*
 * Layout listener that tells the selection view its measured width and asks it to rebuild the
 * cards.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.ViewTreeObserver;

class SelectionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ProxySplashScreenSelectionView selectionView;

    SelectionLayoutListener(ProxySplashScreenSelectionView selectionView) {
        this.selectionView = selectionView;
    }

    @Override
    public void onGlobalLayout() {
        int width = selectionView.getMeasuredWidth();
        // Only a positive, changed width triggers a rebuild. Rebuilding adds views, which causes
        // another layout pass; the equality check keeps that pass from rebuilding again.
        if (width > 0 && width != selectionView.width) {
            selectionView.width = width;
            selectionView.layoutPersons();
        }
    }
}
