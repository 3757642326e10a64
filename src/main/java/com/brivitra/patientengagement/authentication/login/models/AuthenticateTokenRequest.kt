/*
 * Logs in with a token or an OAuth code, optionally with the PKCE code verifier.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

class AuthenticateTokenRequest @JvmOverloads constructor(
    val username: String,
    val token: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    maxResolutionWidth: Int,
    maxResolutionHeight: Int,
    isAuthValueEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
    val codeVerifier: String? = null,
) : AuthenticateRequest(deviceId, appId, websiteName, maxResolutionWidth, maxResolutionHeight, isAuthValueEncrypted, useLegacyAuthentication, deepLink) {

    override fun addParameters(webService: WebService<*>) {
        super.addParameters(webService)
        webService.addParameter("Username", username)
        webService.addParameter("Token", token)
        codeVerifier?.let { webService.addParameter("CodeVerifier", it) }
    }
}
