package com.brivitra.patientengagement.onboarding.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.core.component.util.getApplicationApi

/**
 * Keeps when the user last consented to the end-user licence agreement, so that a consent given
 * before the app was paused for being unused is known when it comes back.
 */
object AppHibernationService {

    private const val PREFS_NAME = "OnboardingConsent"
    private const val KEY_LAST_EULA_CONSENT = "LastEulaConsentInstant"

    /** The service, for callers that go through an instance. */
    val instance: AppHibernationService
        get() = this

    /** When the user last consented to the agreement, in epoch milliseconds; 0 when never. */
    private fun lastEulaConsentInstant(): Long =
        getApplicationApi()?.appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.getLong(KEY_LAST_EULA_CONSENT, 0L) ?: 0L

    fun updateLastEulaConsentInstant() {
        getApplicationApi()?.appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit()
            ?.putLong(KEY_LAST_EULA_CONSENT, System.currentTimeMillis())?.apply()
    }

    /**
     * True once a consent to the agreement is on record: the agreement then comes back through the
     * document-update screen, not as a link on the welcome page.
     */
    fun shouldShowConsentLink(): Boolean = lastEulaConsentInstant() > 0L

    /** Opens the agreement for reading and records the consent it stands for. */
    fun openLink(context: Context, uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        updateLastEulaConsentInstant()
    }
}
