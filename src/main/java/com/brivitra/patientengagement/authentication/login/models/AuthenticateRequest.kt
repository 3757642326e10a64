/*
 * The body of an authenticate web service call. Each kind of login has its own subclass; every one
 * sends the device, application and display details, and its own secret.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

abstract class AuthenticateRequest(
    val deviceId: String,
    val appId: String,
    val websiteName: String?,
    val maxResolutionWidth: Int,
    val maxResolutionHeight: Int,
    val isAuthValueEncrypted: Boolean,
    val useLegacyAuthentication: Boolean,
    val deepLink: IDeepLink?,
) {
    /**
     * Adds this request's fields to the web service as its parameters.
     */
    open fun addParameters(webService: WebService<*>) {
        webService.addParameter("DeviceID", deviceId)
        webService.addParameter("AppID", appId)
        webService.addParameter("WebsiteName", websiteName)
        webService.addParameter("MaxResolutionWidth", maxResolutionWidth)
        webService.addParameter("MaxResolutionHeight", maxResolutionHeight)
        webService.addParameter("IsAuthValueEncrypted", isAuthValueEncrypted)
        webService.addParameter("UseLegacyAuthentication", useLegacyAuthentication)
        deepLink?.let { webService.addParameter("DeepLinkUrl", it.url) }
    }
}
