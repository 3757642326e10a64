/*
 * Handles deep links that may point at an organization other than the current one.
 * checkMismatchedOrganization resolves the link over the network on an IO thread and reads the
 * post-login destination and the organization from the final URL. It records them on the DeepLink
 * as params and launch options, then builds a copy with a rewritten URL. Redirect and
 * account-switch values are folded into that destination URL along the way. DeepLinkTimerTask lets
 * a timer trigger deep link execution on a handler's thread.
 */
package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import com.brivitra.patientengagement.core.utilities.removeQueryParamFromUrl
import com.brivitra.patientengagement.core.webservice.UserAgentProvider

import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.DeepLinkAlertProvider
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services.BluetoothDeviceService
import epic.mychart.android.library.externalaccounts.shared.supportclasses.LinkedOrganizationStorage

import java.util.Locale
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import okhttp3.HttpUrl
import okhttp3.Request

class DeepLinkManager {
    companion object {

        /**
         * TimerTask.run is called on the timer's background thread, so the work is posted to the
         * handler to run on the handler's thread instead.
         */
        class DeepLinkTimerTask(private val handler: Handler, private val context: Context) : TimerTask() {

            override fun run() {
                handler.post {
                    executeDeepLinkInCompanion(context)
                }
            }
        }


        /**
         * Opens the deep link kept while the user logged in, once.
         */
        private fun executeDeepLinkInCompanion(context: Context) {
            WPAPIDeepLinkManager.getAndClearPendingDeepLink()?.let { WPAPIDeepLinkManager.execute(context, it) }
        }

        /**
         * Resolves a web link in the background (checkMismatchedOrganization) for a caller that
         * does not wait for the result.
         */
        @JvmStatic
        fun executeWebLink(context: Context, url: String) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                checkMismatchedOrganization(context, DeepLink(url))
            }
        }

        /**
         * Returns ExecuteFailedUnknown when the request throws or no orgId can be found, and
         * ExecuteSuccess otherwise. The input link itself is modified: its params and launch
         * options are set here, before copyWithNewUrl copies it.
         */
        suspend fun checkMismatchedOrganization(context: Context, inputDeepLink: DeepLink): WPAPIDeepLinkExecuteResult = coroutineScope {
            val deepLink = inputDeepLink

            // The response's request URL is the last one requested, so it reflects any redirects
            // the client followed. Any exception, including a network failure, becomes null and
            // then a failure result.
            val finalUri = async(Dispatchers.IO) {
                try {
                    OkHttpClientSingleton.getClient().newCall(
                        Request.Builder()
                            .url(deepLink.url)
                            .header("User-Agent", UserAgentProvider.getInstance().getUserAgentString())
                            .build()
                    ).execute().use { it.request.url }
                } catch (e: Exception) {
                    null
                }
            }.await() ?: return@coroutineScope WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown

            // postloginurl takes priority over postloginmode, and leading slashes are trimmed so
            // the value can sit right after the scheme below.
            val insideAspParam = finalUri.queryParameter("postloginurl")
                ?.trimStart('/')
                ?: finalUri.queryParameter("postloginmode")
                    ?.trimStart('/')

            // Without a destination the result is still ExecuteSuccess, even when no orgId is
            // present and nothing is done.
            if (insideAspParam == null) {
                // No post-login destination was found, so only the organization is selected if one was given.
                finalUri.queryParameter("orgId")?.let {
                    val authAPI = ComponentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

                    authAPI?.executeOrgSelectDeeplink(context, it)
                }

                return@coroutineScope WPAPIDeepLinkExecuteResult.ExecuteSuccess
            }

            // The placeholder scheme only makes the destination parseable as a Uri so its query
            // parameters can be read. For orgId, redirecturl and eAccountId, the outer URL's
            // values take precedence over the inner ones.
            var insideAspUri = Uri.parse("epichttp://${insideAspParam}")
            val orgId = finalUri.queryParameter("orgId") ?: insideAspUri.getQueryParameter("orgId") ?: return@coroutineScope WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown

            deepLink.params[DeepLinkParam.OrgId] = orgId
            deepLink.launchOptions.add(DeepLinkOption.ShowAlertForMismatchedOrg)

            // An alert provider already supplied by the caller is kept, and only a missing or
            // wrong-typed one is replaced.
            if (deepLink.params[DeepLinkParam.AlertProvider] !is IDeepLinkAlertProvider) {
                deepLink.params[DeepLinkParam.AlertProvider] = DeepLinkAlertProvider(orgId)
            }
            
            val redirectUrl = finalUri.queryParameter("redirecturl") ?: insideAspUri.getQueryParameter("redirecturl")

            if (redirectUrl != null) {
                val newInsideAspUrl = insideAspUri
                    .toString()
                    .replace("inside.asp", redirectUrl, true)
                    // The destination may also be given as InsideAsp/Mode
                    .replace("InsideAsp/Mode", redirectUrl, true)

                insideAspUri = Uri.parse(newInsideAspUrl.removeQueryParamFromUrl("redirecturl"))
            }

            val switchContextId = finalUri.queryParameter("eAccountId") ?: insideAspUri.getQueryParameter("eAccountId")

            // The account id moves into the link's params along with the SwitchPersonContext
            // option, and eid, action and mode are removed from the destination URL.
            if (switchContextId != null) {
                deepLink.params[DeepLinkParam.EncryptedAccountId] = switchContextId
                deepLink.launchOptions.add(DeepLinkOption.SwitchPersonContext)
                val newInsideAspUrl = insideAspUri
                    .toString()
                    .removeQueryParamFromUrl("eid")
                    .removeQueryParamFromUrl("action")
                    .removeQueryParamFromUrl("mode")

                insideAspUri = Uri.parse(newInsideAspUrl)
            }

            val finalUrl = insideAspUri.stripAuthParams(finalUri).addParamsFromQuery().toString()
            val newDeepLink = deepLink.copyWithNewUrl(finalUrl)

            context.executeBluetoothDisconnection(newDeepLink)
            // Opened now for a signed-in user; otherwise kept as the pending link, opened after login.
            ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)?.execute(context, newDeepLink)

            // The login screen opens only for an unauthenticated user outside a self-submitted
            // app, and the result is ExecuteSuccess either way.
            if (AuthenticationStatusHolder.authenticationStatus == WPAPIAuthenticationStatus.NOT_AUTHENTICATED && !MyChartManager.isSelfSubmittedApp()) {
                val intent = Intent(context, LoginActivity::class.java)
                context.startActivity(intent)
            }

            WPAPIDeepLinkExecuteResult.ExecuteSuccess
        }
    }
}

/** The query parameters with which a link signs the user in; the destination does not carry them on. */
private val AUTH_PARAMS = setOf("username", "authtoken", "oauthtoken")

/**
 * The destination without the sign-in parameters that it or the resolved link carries.
 */
private fun Uri.stripAuthParams(resolvedUrl: HttpUrl): Uri {
    val names = (queryParameterNames + resolvedUrl.queryParameterNames).filter { it.lowercase(Locale.ROOT) in AUTH_PARAMS }
    return Uri.parse(names.fold(toString()) { url, name -> url.removeQueryParamFromUrl(name) })
}

/**
 * The destination as a deep link: an inside.asp page names its screen in its mode parameter,
 * which becomes the link's feature, and its other parameters stay the link's parameters.
 */
private fun Uri.addParamsFromQuery(): Uri {
    val mode = getQueryParameter("mode")
    if (!"inside.asp".equals(host, true) || mode.isNullOrEmpty()) {
        return this
    }
    return Uri.parse(toString().removeQueryParamFromUrl("mode")).buildUpon().encodedAuthority(mode).build()
}

/**
 * A link for another organization than the one the Bluetooth devices are linked to ends their
 * connection.
 */
private fun Context.executeBluetoothDisconnection(deepLink: DeepLink) {
    val linkedOrganization = LinkedOrganizationStorage.getMap() ?: return
    if (linkedOrganization.orgId != deepLink.params[DeepLinkParam.OrgId]) {
        stopService(Intent(this, BluetoothDeviceService::class.java))
    }
}
