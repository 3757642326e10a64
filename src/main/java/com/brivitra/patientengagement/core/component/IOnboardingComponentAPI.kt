/*
 * What the onboarding component offers the login: the steps shown to a user after sign-in, and the
 * screens that run the steps the login itself waits for.
 */
package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ControlType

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
        DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
        DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE,
    }

    /**
     * What one onboarding page shows and what its buttons do. The header is drawn above the
     * title (kept in view while the page scrolls when headerAlwaysVisible is set); bodyContent,
     * when given, takes the place of the details text.
     *
     * Pre-login pages (isPreLogin) are drawn from the other fields: a top bar title, the progress
     * dots, an image with its spoken text and the body text; the main button shows
     * negativeButtonText and runs positiveButtonOnClick, and the second button shows
     * positiveButtonText (drawn as positiveButtonPriority and positiveButtonControlType, with
     * positiveButtonImage when showPositiveButtonImage is set) and runs negativeButtonOnClick.
     */
    data class OnboardingDetails(
        val step: OnboardingStep,
        val pages: List<OnboardingStep> = emptyList(),
        val a11yHeaderText: String? = null,
        val headerContent: (@Composable () -> Unit)? = null,
        val headerAlwaysVisible: Boolean = false,
        val title: String? = null,
        val details: String? = null,
        val wrapInScrollContainer: Boolean = false,
        val bodyContent: (@Composable () -> Unit)? = null,
        val a11yPositiveActionHint: String? = null,
        val positiveButtonText: String? = null,
        val onClickPositiveButton: (() -> Unit)? = null,
        val onClickBack: (() -> Unit)? = null,
        val onClickX: (() -> Unit)? = null,
        val preLoginProgressDots: List<OnboardingStep> = emptyList(),
        val topBarTitle: String? = null,
        @DrawableRes val image: Int? = null,
        val imageAccessibilityText: String? = null,
        val secondaryBodyHeader: String? = null,
        val negativeButtonText: String? = null,
        val positiveButtonOnClick: (() -> Unit)? = null,
        val negativeButtonOnClick: (() -> Unit)? = null,
        val positiveButtonPriority: ButtonPriority = ButtonPriority.PRIMARY,
        @DrawableRes val positiveButtonImage: Int? = null,
        val showPositiveButtonImage: Boolean = false,
        val positiveButtonControlType: ControlType = ControlType.BUTTON,
        val isPreLogin: Boolean = false,
    )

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
