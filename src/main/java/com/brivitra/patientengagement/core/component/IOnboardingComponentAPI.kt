/*
 * What the onboarding component offers the login: the steps shown to a user after sign-in, and the
 * screens that run the steps the login itself waits for.
 */
package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent

interface IOnboardingComponentAPI : IComponentAPI {

    /**
     * One onboarding page. The first five are shown before login, the others during or after it.
     */
    enum class OnboardingStep {
        WELCOME,
        NOTIFICATIONS,
        APP_HIBERNATION,
        LOCATION,
        ORG_SELECTION,
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        SECONDARY_LOGIN_SETUP,
        SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP,
        HOME_PAGE_WELCOME,
    }

    /**
     * Replaces the steps to show for the login in progress, in the order given.
     */
    fun updateMidLoginOnboardingSteps(steps: List<OnboardingStep>)

    /** The screen that sets up biometric or passcode login. */
    fun getSecondaryLoginSetupActivityIntent(context: Context): Intent

    /** The screen where the user accepts the organization's terms and conditions. */
    fun getOrgTermsConditionsActivityIntent(context: Context): Intent

    /** The screen that asks the user to turn on push notifications. */
    fun getPushNotificationSetupActivityIntent(context: Context): Intent
}
