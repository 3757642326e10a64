/*
 * Animation listener that does work only when the animation ends. It focuses the proxy selection
 * header, tells the optional header listener that the header collapsed, and then turns off
 * accessibility focus on the header view.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.animation.Animation;

class HeaderAnimationListener implements Animation.AnimationListener {

    final HeaderView headerView;

    HeaderAnimationListener(HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        headerView.mHeaderView.focusHeader();
        // headerListener may be null; in that case the collapse notification is skipped, but focus
        // and accessibility still change.
        if (headerView.mListener != null) {
            headerView.mListener.onCollapsed();
        }
        headerView.disableAccessibilityFocus();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


}
