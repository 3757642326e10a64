package com.brivitra.patientengagement.todo.cells;

import android.view.View;
import android.view.animation.Animation;

/**
 * Applies the final visibility only when the animation ends, so the view stays visible while it
 * animates out.
 */
class VisibilityAnimationListener implements Animation.AnimationListener {
    final ToDoHostFragment host;
    final View view;
    final int visibility;

    VisibilityAnimationListener(ToDoHostFragment host, View view, int visibility) {
        this.host = host;
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Required by interface but we don't do anything
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Required by interface but we don't do anything
    }
}
