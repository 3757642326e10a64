package com.brivitra.patientengagement.onboarding;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The onboarding component: keeps the steps the login found still to do, and names the screens
 * that the login opens for its own onboarding steps. The screens are named by class name, as the
 * components are registered, so a screen left out of a build is simply not found.
 */
public class OnboardingComponentAPI implements IOnboardingComponentAPI {

    private List<OnboardingStep> mMidLoginSteps = Collections.emptyList();

    @Override
    public void updateMidLoginOnboardingSteps(List<? extends OnboardingStep> steps) {
        mMidLoginSteps = new ArrayList<>(steps);
    }

    @Override
    public Intent getSecondaryLoginSetupActivityIntent(Context context) {
        return new Intent().setClassName(context, "epic.mychart.android.library.passcode.PasscodeSettingActivity");
    }

    @Override
    public Intent getOrgTermsConditionsActivityIntent(Context context) {
        return new Intent().setClassName(context, "epic.mychart.android.library.prelogin.TermsConditionsActivity");
    }

    @Override
    public Intent getPushNotificationSetupActivityIntent(Context context) {
        // The screen names the organisation and saves the choice for the user who is signing in.
        IApplicationComponentAPI application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return new Intent().setClassName(context, "com.brivitra.patientengagement.onboarding.DetailedPushNotificationsOnboardingActivity")
                .putExtra("userContext", application == null ? null : application.getCurrentUserContext());
    }
}
