package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes the touches that reach the splash screen itself, so none pass to the homepage beneath.
 */
class SplashTouchListener implements View.OnTouchListener {
    final ProxySplashScreenView owner;

    SplashTouchListener(ProxySplashScreenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
