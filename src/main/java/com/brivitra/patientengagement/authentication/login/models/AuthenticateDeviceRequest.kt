/*
 * Logs in with the device token stored when biometric or passcode login was set up.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

class AuthenticateDeviceRequest(
    val username: String,
    val deviceToken: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    maxResolutionWidth: Int,
    maxResolutionHeight: Int,
    isAuthValueEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
) : AuthenticateRequest(deviceId, appId, websiteName, maxResolutionWidth, maxResolutionHeight, isAuthValueEncrypted, useLegacyAuthentication, deepLink) {

    override fun addParameters(webService: WebService<*>) {
        super.addParameters(webService)
        webService.addParameter("Username", username)
        webService.addParameter("DeviceToken", deviceToken)
    }
}
