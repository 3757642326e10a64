/*
 * Animation listener that removes a fragment only when its animation ends, so the view stays on
 * screen for the whole animation and does not vanish when it starts.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

class FragmentRemovalAnimationListener implements Animation.AnimationListener {
    final ShareEverywhereFragment owner;
    final FragmentManager manager;
    final Fragment fragment;
    FragmentRemovalAnimationListener(ShareEverywhereFragment owner,
                                             FragmentManager manager,
                                             Fragment fragment) {
        this.owner = owner;
        this.manager = manager;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Remove the fragment now that the animation has finished
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        // commitNow makes the removal take effect before this callback returns; the empty check
        // means nothing is committed when the transaction holds no operation.
        if (!transaction.isEmpty()) {
            transaction.commitNow();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
