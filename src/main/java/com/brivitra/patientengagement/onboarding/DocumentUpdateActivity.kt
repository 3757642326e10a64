/*
 * Shows a consent screen again when the EULA, the privacy policy, or both need to be accepted. The
 * caller builds the intent with createIntent, which stores the mode as a serializable extra.
 * onCreate reads that extra back and finishes at once if it is missing. Otherwise it composes
 * OnboardingWelcomeContent with one consent link for each document the mode covers. Each link
 * carries a callback that updates that document's stored consent instant. When the screen reports
 * done, the activity sets RESULT_OK and finishes.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import com.brivitra.patientengagement.onboarding.service.AppHibernationService
import com.brivitra.patientengagement.onboarding.service.OnboardingDataService
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeContent
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel

internal class DocumentUpdateActivity: CoreActivity() {
    enum class DocumentUpdateMode {
        Eula,
        PrivacyPolicy,
        Both;

        /**
         * Both counts as a EULA update and as a privacy policy update, so that mode builds both
         * links.
         */
        val isEula: Boolean get() = this == Eula || this == Both
        val isPrivacyPolicy: Boolean get() = this == PrivacyPolicy || this == Both
    }

    companion object {
        /**
         * The "mode" extra key has to match the key read in getModeFromIntent.
         */
        fun createIntent(context: Context, mode: DocumentUpdateMode): Intent {
            return Intent(context, DocumentUpdateActivity::class.java)
                .putExtra("mode", mode)
        }
    }

    private fun getModeFromIntent(): DocumentUpdateMode? {
        return intent.getSerializableExtraCompat(
                "mode",
                DocumentUpdateMode::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getModeFromIntent()
        // With no mode there is nothing to show, so the activity finishes without setting a
        // result, and the caller gets the default RESULT_CANCELED.
        if (mode == null) {
            finish()
            return
        }
        setContent {
            renderContent(mode = mode, activity = this)
        }
    }

    @Composable
    private fun renderContent(mode: DocumentUpdateMode, activity: DocumentUpdateActivity) {
        // A document the mode does not cover gets a null link. For example, PrivacyPolicy mode
        // gives eula = null and only a privacy policy link.
        val eulaLink = if (mode.isEula) OnboardingWelcomeViewModel.ConsentLink(
            uri = EulaRepository.instance.eulaUri(),
            onClosed = remember { AppHibernationService.instance::updateLastEulaConsentInstant },
        ) else null
        val privacyPolicyLink = if (mode.isPrivacyPolicy) OnboardingWelcomeViewModel.ConsentLink(
            uri = PrivacyPolicyRepository.instance.privacyPolicyUri(),
            onClosed = remember { OnboardingDataService.instance::updateLastPrivacyPolicyConsentInstant },
        ) else null

        val welcomeContent = OnboardingWelcomeViewModel.WelcomeContent.ConsentOptions(
            eula = eulaLink,
            privacyPolicy = privacyPolicyLink,
        )

        // The lambda is remembered and keyed on the activity, so recompositions pass the same
        // onDone instance to the content.
        val onComplete = remember(activity) {
            { finishWithSuccess(activity) }
        }

        OnboardingWelcomeContent(
            welcomeContent = welcomeContent,
            onDone = onComplete,
        )
    }

    /**
     * This is the only path that sets RESULT_OK, and it runs only when the consent content calls
     * onDone.
     */
    private fun finishWithSuccess(activity: DocumentUpdateActivity) {
        activity.setResult(RESULT_OK)
        activity.finish()
    }
}
