/*
 * Shows an outpatient conversation in the MyChart web view and adapts the base manager's deep-link
 * handling for it. The conversation mode and external flag are written into the inherited args
 * bundle when the manager is built, and read back when a bundle is later passed to setArgs. Each
 * Epic HTTP request has its deep link rebuilt so that a remoteOrgId query parameter is renamed to
 * h2g_org_id before the base class handles it. H2G launch context is always supported, but it is
 * launched locally only for conversations that are not external.
 */
package com.brivitra.patientengagement.messaging

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import java.util.Locale

open class OutpatientConversationWebViewFragmentManager @JvmOverloads constructor(
    private var mode: ConversationMode? = null,
    private var isExternal: Boolean = false,
): MyChartWebViewFragmentManager() {

    companion object {
        private const val modeKey = "KEY_MESSAGING_MODE"
        private const val isExternalKey = "KEY_IS_EXTERNAL"
    }

    /**
     * Stores the constructor values under the same keys that setArgs reads, so that a bundle
     * restored from these args gives back the same mode and flag.
     */
    init {
        args.putParcelable(modeKey, mode)
        args.putBoolean(isExternalKey, isExternal)
    }

    override fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        forOrganization: PEOrganizationInfo?
    ) {
        // The rewrite happens before the call to super, so the base class only ever sees the
        // renamed parameter.
        val newDeepLink = rewriteDeepLinkOrgId(deepLink)
        super.onEpicHttpRequest(fragment, newDeepLink, forOrganization)
    }

    override fun supportsH2GLaunchContext(): Boolean {
        return true
    }

    override fun launchesH2GContextLocally(): Boolean {
        // External conversations don't launch the H2G context locally
        return !isExternal
    }

    override fun setArgs(args: Bundle?) {
        super.setArgs(args)
        // The mode is replaced only when the bundle holds one, so a bundle without that key keeps
        // the current mode.
        args?.getParcelableCompat(modeKey, ConversationMode::class.java)?.let { mode = it }
        if (args != null) {
            // Bundle.getBoolean returns false for a missing key, so a bundle without the flag
            // makes the conversation non-external.
            isExternal = args.getBoolean(isExternalKey)
        }
    }

    private fun rewriteDeepLinkOrgId(deepLink: IDeepLink): IDeepLink {
        // If no deep-link manager is registered, the original link is returned unchanged.
        val deepLinkMgr =
            ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
                ?: return deepLink

        val uri = Uri.parse(deepLink.url) ?: return deepLink
        // For example, a URL ending "?remoteOrgId=5&x=1" is rebuilt as "?h2g_org_id=5&x=1" and
        // turned back into a deep link.
        return deepLinkMgr.constructDeepLinkFromUri(replaceQueryParameter(uri, "remoteOrgId", "h2g_org_id"))
    }

    /**
     * Renames every query parameter whose name equals [keyToReplace], ignoring case, to [newKey].
     * Other parameters keep their names. Only the first value of each parameter is kept.
     */
    private fun replaceQueryParameter(uri: Uri, keyToReplace: String, newKey: String): Uri {
        val newUri = uri.buildUpon()
        // The query is cleared first because appending to the copied query would keep the old
        // parameters and add the renamed ones next to them.
        newUri.clearQuery()
        uri.queryParameterNames.forEach { name ->
            val value = uri.getQueryParameter(name)
            newUri.appendQueryParameter(
                if (name.lowercase(Locale.ROOT) == keyToReplace.lowercase(Locale.ROOT)) newKey else name,
                value,
            )
        }
        return newUri.build()
    }
}
