package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the quick links at the end of the fade out. Otherwise they would appear at full opacity
 * again after the animation.
 */
class HideOnEndListener implements Animation.AnimationListener {
    final QuickLinksView quickLinksView;

    HideOnEndListener(QuickLinksView quickLinksView) {
        this.quickLinksView = quickLinksView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        quickLinksView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
