/*
 * Sets up a jump from the signed-in org to another org and holds the resulting deep link until the
 * app is ready to launch it. tryToJumpToRemoteOrg checks the login token response and the web
 * args, then loads phonebook entries asynchronously and matches the destination org by HSI or,
 * failing that, by DXO id. It then logs out and stores a tokenlogin URI through setJumpUri. Later,
 * hasLaunchUri and getAndClearLaunchUri read that stored value, and the callback reports whether a
 * URI was stored.
 */
package com.brivitra.patientengagement.core.session

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener

/**
 * Allows one org to jump over to another org using the redirect URL that's returned on the [GetLoginTokenResponse].
 */
class MyChartOrgToOrgJumpManager {

    /**
     * The companion holds the pending URI in one static field shared by every caller, so a second
     * successful jump replaces the first one before it is consumed.
     */
    companion object {

        // Store the deep link to launch after the new org has initialized itself.
        private var autoJumpDeepLinkUrl: String? = null;

        /**
         * If the login token response allows a mobile token jump, looks up the destination org in the phonebook,
         * logs out of the current org and stores a token login uri to launch for the destination org.
         * The callback is told whether the jump was set up.
         */
        @JvmStatic
        fun tryToJumpToRemoteOrg(context: Context, data: GetLoginTokenResponse?, jumpArgs: MyChartWebArgs?, callback: IOrgToOrgCallback) {
            // some fields we need to try the org jump
            if (data == null) {
                // A null response ends the attempt at once, and the callback is called
                // synchronously with false.
                callback.orgToOrgResult(false)
                return
            }

            // These lookups can return null, and the guard below treats a missing API as a reason
            // not to jump.
            val myChartRefApi = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            val applicationApi = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            val redirectUrl: String = data.redirectURL
            // The token is taken from the redirect URL's "token" query parameter, so a query of
            // token=abc gives "abc". It is null when that parameter is absent, which is allowed.
            val jumpToken = getJumpToken(redirectUrl)


            // Guards for jump criteria with the exception for jump token. Mobile jump works without a jump token.
            guard(
                jumpArgs != null,
                myChartRefApi != null,
                applicationApi != null,
                !(applicationApi?.isBrandedApp ?: false),
                data.doesSupportMobileTokenJump(),
                jumpArgs?.mode == "handleepichttp",
                jumpArgs?.parameters?.find { parameter: Parameter ->
                    parameter.name == "epichttp" && parameter.value.startsWith(
                        "epichttp://home"
                    )
                } != null
            )?.let {
                // Don't attempt the jump
                callback.orgToOrgResult(false)
                // Because let is inline, this return leaves tryToJumpToRemoteOrg itself, so the
                // phonebook is never loaded.
                return
            }

            // To jump to the org using the org id, we need to get a list of all the orgs from the MyChart Ref component.
            myChartRefApi?.loadAllPhonebookEntries(context, object: OnWebServiceCompleteListener<List<IPEPhonebookEntry>> {
                // This runs later, when the phonebook load completes, so the callback is called
                // asynchronously on this path.
                override fun onWebServiceComplete(pbData: List<IPEPhonebookEntry>?) {
                    // The API is looked up again here, and only this lookup is used by the guard
                    // and the logout below.
                    val applicationApi = ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )

                    // Try to find the org using the ce location hsi
                    var ipePhonebookEntry: IPEPhonebookEntry? = null
                    // HSI matching comes first; if several entries share the HSI, firstOrNull
                    // takes the first one in list order.
                    var ceLocationHsi = data.getCELocationHSI()
                    if (!ceLocationHsi.isNullOrBlank() && pbData != null) {
                        ipePhonebookEntry =
                            pbData.firstOrNull { phonebookEntry -> phonebookEntry.hsi == ceLocationHsi }
                    }

                    // Try to get the org using the ce location id (if we don't already have it based off the HSI)
                    if (ipePhonebookEntry == null) {
                        // The DXO id is tried only when no HSI match was found, including when the
                        // HSI is blank or the phonebook is null.
                        val ceLocationId = data.getCELocationId()
                        if (!ceLocationId.isNullOrBlank() && pbData != null) {
                            ipePhonebookEntry =
                                pbData.firstOrNull { phonebookEntry -> phonebookEntry.dxoId == ceLocationId }
                        }
                    }

                    // Don't set them up to jump if you can't get phonebook entries or find an org id from the CE
                    val guardResult = guard(ipePhonebookEntry != null, applicationApi != null)
                    // A non-null result means the org was not found or the application API is
                    // missing, and the callback gets false.
                    guardResult?.let{
                        // Don't perform the jump (need pbData/orgId)
                        callback.orgToOrgResult(false)
                        // This return leaves only onWebServiceComplete, so the current org stays
                        // signed in.
                        return
                    }

                    // Sign out of the current org before jumping
                    applicationApi?.logout(context)

                    // Build the token login uri that switches them to the destination org
                    var jumpUri: String
                    if (jumpToken != null) {
                        // if jump token is present, use jump token; the token login decodes its
                        // parameters twice (getQueryParameter, then Uri.decode), so it is encoded twice
                        jumpUri = "epichttp://tokenlogin?oauthtoken=${Uri.encode(Uri.encode(jumpToken))}&orgid=${ipePhonebookEntry?.orgId}"
                    } else {
                        // jump token is not present. Try mobile token jump instead.
                        jumpUri = "epichttp://tokenlogin?orgid=${ipePhonebookEntry?.orgId}"
                    }
                    // Save this off to the jump manager so we can launch it
                    setJumpUri(jumpUri)
                    // Tell the caller the jump is ready
                    callback.orgToOrgResult(true)
                }
            })
        }

        @JvmStatic
        fun hasLaunchUri(): Boolean {
            // A null, empty or whitespace-only value all count as no pending launch.
            return !StringUtils.isNullOrWhiteSpace(autoJumpDeepLinkUrl)
        }

        @JvmStatic
        fun getAndClearLaunchUri(): Uri? {
            // A blank stored value yields null and is left in place.
            if (StringUtils.isNullOrWhiteSpace(autoJumpDeepLinkUrl)) {
                return null
            }

            // The value is parsed before the field is cleared, so it can be returned once and a
            // second call returns null.
            val uri: Uri? = Uri.parse(autoJumpDeepLinkUrl)
            autoJumpDeepLinkUrl = null
            return uri
        }

        @JvmStatic
        fun setJumpUri(deepLinkUrl: String) {
            guard(Uri.parse(deepLinkUrl).host.equals("tokenlogin", ignoreCase = true))?.let {
                android.util.Log.e("MyChart", "setJumpToken: illegal jump uri format send to jump manager")
            }

            autoJumpDeepLinkUrl = deepLinkUrl
        }

        /**
         * Returns null when the URL has no token parameter.
         */
        private fun getJumpToken(redirectURL: String): String? {
            val ceUri = Uri.parse(redirectURL)
            return ceUri.getQueryParameter("token")
        }
    }
}
