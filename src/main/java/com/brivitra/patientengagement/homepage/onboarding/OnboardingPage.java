package com.brivitra.patientengagement.homepage.onboarding;

/**
 * What the navigation control of an onboarding page asks its page to do.
 */
public interface OnboardingPage {

    void onBackClicked();

    void onNextPressed();

    void playWelcomeVideo();
}
