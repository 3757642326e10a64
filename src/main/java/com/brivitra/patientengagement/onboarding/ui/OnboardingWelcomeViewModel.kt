package com.brivitra.patientengagement.onboarding.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * What the welcome page offers: the consent documents it links to.
 */
class OnboardingWelcomeViewModel {

    /**
     * One consent document: its address, and what tapping it does with the page's context.
     * Given an onClosed callback, the document opens for reading and the callback runs after.
     */
    class ConsentLink(val uri: Uri, onClosed: () -> Unit) {

        var open: (Context, Uri) -> Unit = { context, link ->
            context.startActivity(Intent(Intent.ACTION_VIEW, link))
            onClosed()
        }
            private set

        constructor(url: Uri, openLink: (Context, Uri) -> Unit) : this(url, {}) {
            open = openLink
        }
    }

    /**
     * The links the page shows; a document left null is not offered.
     */
    sealed class WelcomeContent(val eulaConsent: ConsentLink?, val privacyPolicyConsent: ConsentLink?) {

        class ConsentOptions(eula: ConsentLink?, privacyPolicy: ConsentLink?) : WelcomeContent(eula, privacyPolicy)

        class WelcomeLinksState(eulaLink: ConsentLink?, privacyPolicyLink: ConsentLink?) : WelcomeContent(eulaLink, privacyPolicyLink)
    }
}
