package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

/**
 * Applies each float from a ValueAnimator as the top margin of the nav item's icon.
 */
class TopMarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final BottomNavigationView.NavItemView navItem;

    TopMarginAnimatorListener(BottomNavigationView.NavItemView navItem) {
        this.navItem = navItem;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final float animatedValue = (float) animation.getAnimatedValue();
        // The cast requires the icon to sit in a RelativeLayout; the value is truncated to whole
        // pixels, and the params are set again so the change triggers a new layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navItem.icon.getLayoutParams();
        params.topMargin = (int) animatedValue;
        navItem.icon.setLayoutParams(params);
    }
}
