package com.brivitra.patientengagement.onboarding.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.core.component.util.getApplicationApi

/**
 * Keeps when the user last consented to the privacy policy.
 */
object OnboardingDataService {

    private const val PREFS_NAME = "OnboardingConsent"
    private const val KEY_LAST_PRIVACY_POLICY_CONSENT = "LastPrivacyPolicyConsentInstant"

    /** The service, for callers that go through an instance. */
    val instance: OnboardingDataService
        get() = this

    fun updateLastPrivacyPolicyConsentInstant() {
        getApplicationApi()?.appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putLong(KEY_LAST_PRIVACY_POLICY_CONSENT, System.currentTimeMillis())?.apply()
    }

    /** Opens the policy for reading and records the consent it stands for. */
    fun openLink(context: Context, uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        updateLastPrivacyPolicyConsentInstant()
    }
}
