/*
 * Onboarding page about proxies. It only supplies its title, description and illustration from
 * resources; the base fragment handles layout, theming and navigation.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

public class ProxiesOnboardingFragment extends BaseOnboardingFragment {

    /**
     * The values go into the arguments Bundle rather than into fields, so readArguments can
     * recover them when the view is created.
     */
    public static ProxiesOnboardingFragment newInstance(UserContext userContext, boolean isFirstPage, boolean isLastPage) {
        ProxiesOnboardingFragment onboardingFragment = new ProxiesOnboardingFragment();
        onboardingFragment.setArguments(createArguments(userContext, isFirstPage, isLastPage));
        return onboardingFragment;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.wp_home_onboarding_proxies_title);
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.wp_home_onboarding_proxies_description);
    }

    @Override
    protected Drawable getIllustration() {
        return getResources().getDrawable(R.drawable.onboarding_proxy_selector);
    }
}
