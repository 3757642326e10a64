package com.brivitra.patientengagement.homepage.header;

import android.animation.ObjectAnimator;
import android.view.animation.Animation;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A listener used to update a person's name and watch for the completion of a fade-in animation and then swap in the
 * new person's image.
 */
class PersonSwapAnimationListener implements Animation.AnimationListener{
    final IPEPerson person;
    final HeaderView headerView;

    PersonSwapAnimationListener(HeaderView view, IPEPerson newPerson) {
        headerView = view;
        person = newPerson;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after the panel has collapsed; the name changes at once, while the photo crossfades
        // over 300 ms.
        headerView.setPersonName(person);

        // create a new fresh image view, fade it in
        // at the end of the fade, update the old image view, and remove the new one.
        final CollapsiblePersonImageView swapImageView = headerView.createPersonImageView(person);

        ObjectAnimator copyAlphaAnimator = ObjectAnimator.ofFloat(swapImageView, "alpha", 0, 1);
        copyAlphaAnimator.setDuration(300);

        copyAlphaAnimator.addListener(new PersonViewRemoveListener(this, swapImageView));
        copyAlphaAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
