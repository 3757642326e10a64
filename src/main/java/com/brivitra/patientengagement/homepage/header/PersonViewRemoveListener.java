/*
 * Completes a person swap when the overlay photo's fade-in ends. The header is updated to the new
 * person first and the overlay view is removed after, so the photo underneath already shows that
 * person when the overlay disappears.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;

class PersonViewRemoveListener implements Animator.AnimatorListener {
    final PersonSwapAnimationListener swapAnimationListener;
    /**
     * The overlay created by createPersonImageView, which this listener detaches from mRootLayout.
     */
    final CollapsiblePersonImageView oldImageView;

    PersonViewRemoveListener(PersonSwapAnimationListener swapAnimationListener, CollapsiblePersonImageView imageView) {
        this.swapAnimationListener = swapAnimationListener;
        oldImageView = imageView;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        swapAnimationListener.headerView.updatePerson(swapAnimationListener.person);
        swapAnimationListener.headerView.mRootLayout.removeView(oldImageView);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
