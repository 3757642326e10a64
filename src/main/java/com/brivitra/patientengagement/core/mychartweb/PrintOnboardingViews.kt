/*
 * The parts of the print onboarding screen around its (empty) page: the header image above it,
 * the title and description below it, and the record that the screen has been shown.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import androidx.compose.runtime.Composable

/** Preferences file and key that record that the print onboarding has been shown. */
internal const val PRINT_ONBOARDING_PREFERENCES = "PrintOnboarding"
internal const val PRINT_ONBOARDING_SHOWN_KEY = "PrintOnboardingShown"

@Composable
internal fun PrintOnboardingIntro() {
    ComposableSingletonsPrintOnboardingFragmentKt.headerImage(false)
}

@Composable
internal fun PrintOnboardingOutro() {
    ComposableSingletonsPrintOnboardingFragmentKt.titleAndDescription()
}

/** Runs once when the screen is first composed: the onboarding counts as shown from then on. */
internal fun PrintOnboardingFragment.printOnboardingEffect() {
    context?.getSharedPreferences(PRINT_ONBOARDING_PREFERENCES, Context.MODE_PRIVATE)
        ?.edit()?.putBoolean(PRINT_ONBOARDING_SHOWN_KEY, true)?.apply()
}
