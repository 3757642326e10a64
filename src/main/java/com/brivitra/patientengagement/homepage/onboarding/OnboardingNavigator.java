package com.brivitra.patientengagement.homepage.onboarding;

/**
 * Moves through the onboarding pages for the page that is shown.
 */
public interface OnboardingNavigator {

    void previous();

    void next();

    /**
     * Called from the last page: onboarding is done.
     */
    void complete();
}
