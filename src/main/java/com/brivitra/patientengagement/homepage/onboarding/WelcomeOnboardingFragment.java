/*
 * Welcome onboarding page. It supplies its title, description and illustration from resources, and
 * the base fragment does the rest.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

public class WelcomeOnboardingFragment extends BaseOnboardingFragment {

    /**
     * The page flags go through the arguments Bundle, and the base fragment reads them back in
     * onCreateView. Only a first page loads the welcome video.
     */
    public static WelcomeOnboardingFragment newInstance(UserContext userContext, boolean isFirstPage, boolean isLastPage) {
        WelcomeOnboardingFragment onboardingFragment = new WelcomeOnboardingFragment();
        onboardingFragment.setArguments(createArguments(userContext, isFirstPage, isLastPage));
        return onboardingFragment;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.wp_home_onboarding_welcome_title);
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.wp_home_onboarding_welcome_description);
    }

    @Override
    protected Drawable getIllustration() {
        return getResources().getDrawable(R.drawable.onboarding_welcome);
    }
}
