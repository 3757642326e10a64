/*
 * Touch listener that reports every touch as handled, so the view it is attached to stops
 * reacting. It freezes scrolling once a person is picked.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final ProxySplashScreenSelectionView selectionView;

    ConsumeTouchListener(ProxySplashScreenSelectionView selectionView) {
        this.selectionView = selectionView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
