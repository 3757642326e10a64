/*
 * When a person card's fade-out ends, this makes the card invisible. Without it the card would
 * return to full opacity, because the fade does not keep its end state. INVISIBLE keeps the card's
 * space, so the other cards do not shift.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener {
    final ProxySplashScreenSelectionView.PersonViewHolder holder;

    HideOnAnimationEndListener(ProxySplashScreenSelectionView.PersonViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        holder.itemView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
