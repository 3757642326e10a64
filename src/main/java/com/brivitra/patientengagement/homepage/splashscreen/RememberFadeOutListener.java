package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the remember container at the end of its fade, once a person has been chosen.
 */
class RememberFadeOutListener implements Animation.AnimationListener {
    final ProxySplashScreenView owner;

    RememberFadeOutListener(ProxySplashScreenView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.rememberContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
