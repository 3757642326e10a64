package com.brivitra.patientengagement.onboarding.repository

import android.net.Uri
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.onboarding.R

/**
 * Where the application's privacy policy is published.
 */
object PrivacyPolicyRepository {

    /** The repository, for callers that go through an instance. */
    val instance: PrivacyPolicyRepository
        get() = this

    fun privacyPolicyUri(): Uri =
        Uri.parse(getApplicationApi()?.appContext?.getString(R.string.wp_onboarding_privacy_policy_url).orEmpty())

    /** The policy's address, as the welcome page reads it. */
    val getPrivacyPolicyUri: Uri
        get() = privacyPolicyUri()
}
