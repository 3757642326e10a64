/*
 * Finishes closing the proxy selection panel once its slide and fade end. The panel is detached
 * and mHeaderView is cleared, which marks the header as closed, and the caller's listener runs
 * last.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.ObjectAnimator;
import android.view.animation.Animation;

/**
 * This listener is used when the proxy selection animations are complete.
 */
class CollapseAnimationListener implements Animation.AnimationListener{
    final HeaderView mView;
    final Animation.AnimationListener mEndListener;

    CollapseAnimationListener(HeaderView view, Animation.AnimationListener endListener) {
        mView = view;
        mEndListener = endListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mView.mProxySelectionContent.removeAllViews();
        mView.mHeaderView = null;
        if(mView.mListener != null)
            mView.mListener.hide();

        // Fades the name from 0 back to the mNameAlpha saved by hideProxySelection, over 300 ms.
        ObjectAnimator nameAppear = ObjectAnimator.ofFloat(mView.mProfileNameLabel, "alpha", 0, mView.mNameAlpha);
        nameAppear.setDuration(300);
        nameAppear.start();

        // The chained listener receives null in place of the finished animation.
        if(mEndListener != null)
            mEndListener.onAnimationEnd(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
