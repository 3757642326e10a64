/*
 * Logs in with a username and password.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

class AuthenticatePasswordRequest(
    val username: String,
    val password: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    maxResolutionWidth: Int,
    maxResolutionHeight: Int,
    isAuthValueEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
    val isWithCentral: Boolean,
) : AuthenticateRequest(deviceId, appId, websiteName, maxResolutionWidth, maxResolutionHeight, isAuthValueEncrypted, useLegacyAuthentication, deepLink) {

    override fun addParameters(webService: WebService<*>) {
        super.addParameters(webService)
        webService.addParameter("Username", username)
        webService.addParameter("Password", password)
        webService.addParameter("IsWithCentral", isWithCentral)
    }
}
