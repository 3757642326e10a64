package com.brivitra.patientengagement.core.mychartweb

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo

/**
 * Decides what a [MyChartWebViewFragment] does beyond showing its page: the links the page opens
 * in the app, whether it may open other sites, and what happens when it leaves. A manager is made
 * again from its class and [args] when the fragment is restored, so subclasses keep their state in
 * [args] and read it back in [setArgs].
 */
open class MyChartWebViewFragmentManager {

    /**
     * The state this manager is made again from.
     */
    val args: Bundle = Bundle()

    /**
     * Takes the state of a restored manager.
     */
    open fun setArgs(args: Bundle?) {
        if (args != null && args !== this.args) {
            this.args.putAll(args)
        }
    }

    /**
     * An epichttp link of the page: the app opens it as it opens such a link from outside. A link
     * with a context of another organisation goes to whichever app handles it when this manager
     * does not launch that context itself.
     */
    open fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        forOrganization: PEOrganizationInfo?
    ) {
        val context = fragment.context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink.url))
        if (!supportsH2GLaunchContext() || launchesH2GContextLocally()) {
            intent.setPackage(context.packageName)
        }
        fragment.startActivity(intent)
    }

    /**
     * Whether the page's links may carry another organisation's context.
     */
    open fun supportsH2GLaunchContext(): Boolean = false

    /**
     * Whether a link with another organisation's context is opened by this app.
     */
    open fun launchesH2GContextLocally(): Boolean = true

    /**
     * Whether a page of a host the session does not allow may open in another app.
     */
    open fun allowLaunchOutsideApp(): Boolean = true

    /**
     * The shared web session ended: the page can no longer be used, so it closes.
     */
    open fun onWebSessionCleared(fragment: MyChartWebViewFragment) {
        fragment.tryLogoutAndClose()
    }

    /**
     * The fragment leaves its screen.
     */
    open fun onDetach(fragment: MyChartWebViewFragment) {
    }
}
