package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the title at the end of its fade, so it does not come back at full opacity.
 */
class TitleFadeOutListener implements Animation.AnimationListener {
    final ProxySplashScreenSelectionView selectionView;

    TitleFadeOutListener(ProxySplashScreenSelectionView selectionView) {
        this.selectionView = selectionView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        selectionView.titleLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
