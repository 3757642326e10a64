package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the subtitle at the end of its fade, so it does not come back at full opacity.
 */
class SubtitleFadeOutListener implements Animation.AnimationListener {
    final ProxySplashScreenSelectionView selectionView;

    SubtitleFadeOutListener(ProxySplashScreenSelectionView selectionView) {
        this.selectionView = selectionView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        selectionView.subtitleLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
