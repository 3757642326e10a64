package com.brivitra.patientengagement.todo.shared;

import android.animation.ValueAnimator;
import android.util.TypedValue;

/**
 * Applies each float from a ValueAnimator as the nav item's label text size.
 */
class TextSizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final BottomNavigationView.NavItemView navItem;

    TextSizeAnimatorListener(BottomNavigationView.NavItemView navItem) {
        this.navItem = navItem;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final float animatedValue = (float) animation.getAnimatedValue();
        // The pixel unit matches the values taken from Resources.getDimension, which are already
        // in pixels, so no second scaling happens.
        navItem.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
    }
}
