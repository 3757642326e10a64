package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.animation.Animation;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * Animation listener designed specifically to animate out of the splash screen.
 */
class SplashAnimationListener implements Animation.AnimationListener {
    /**
     * The {@link ProxySplashScreenView} owning this listener.
     */
    final ProxySplashScreenView owner;

    /**
     * The person associated with the button whose press launched the animation.
     */
    final IPEPerson person;

    /**
     * Creates a SplashAnimationListener.
     * @param owner The listeners "owner".  This is where we'll report to when the
     *              animation has completed.
     * @param person The {@link IPEPerson} whose associated button launched the animation.
     */
    SplashAnimationListener(ProxySplashScreenView owner, IPEPerson person) {
        this.owner = owner;
        this.person = person;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Once the animation finishes, report the chosen person and then ask for dismissal, in that
     * order. If no listener is set, the animation ends with no further effect.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.listener != null) {
            // The person is reported before dismissal so the choice is recorded while the owner
            // still exists.
            owner.listener.onPersonChosen(person);
            owner.listener.onDismissRequested();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
