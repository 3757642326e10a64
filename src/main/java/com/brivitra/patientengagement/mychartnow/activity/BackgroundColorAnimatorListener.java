/*
 * Each animation frame, sets the owner fragment's view background to the animator's current
 * Integer value, skipping frames while that view is null.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import android.animation.ValueAnimator;

/**
 * An ValueAnimator listener that updates the background color of the client Fragment.
 */
class BackgroundColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final FullscreenFragment.ColorHost owner;

    BackgroundColorAnimatorListener(FullscreenFragment.ColorHost owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (owner.fragment.getView() != null) {
            // The cast requires the animator to produce Integer values, such as colors from an
            // ARGB animator.
            owner.fragment.getView().setBackgroundColor((Integer) animation.getAnimatedValue());
        }
    }
}
