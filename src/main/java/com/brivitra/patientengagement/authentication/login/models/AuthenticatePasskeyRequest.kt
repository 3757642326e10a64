/*
 * Logs in with the assertion of a passkey; the session affinity cookie goes along as a header.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

class AuthenticatePasskeyRequest(
    val credential: PasskeyCredential?,
    val sessionAffinityCookie: String?,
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
        webService.addParameter("Credential", credential)
        webService.addParameter("IsWithCentral", isWithCentral)
    }
}
