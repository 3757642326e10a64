/*
 * Cleans up after the scrim fade-out started by hideProxySelection. The scrim is dismissed and
 * detached, and the field is cleared so the next open creates a fresh one.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;

class ScrimDismissListener implements Animator.AnimatorListener {
    final HeaderView mView;

    ScrimDismissListener(HeaderView view) {
        mView = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The field is read when the animation ends, so this acts on whichever scrim the header
        // holds at that moment.
        if (mView.mScrimView != null) {
            mView.mScrimView.dismiss();
            mView.removeView(mView.mScrimView);
        }
        mView.mScrimView = null;

        // move focus back to the patient image
        mView.mPatientImage.requestFocus();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
