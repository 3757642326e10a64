/*
 * The passkey web services: registering a central passkey for a signed-in user, and the two
 * pre-login requests of a passkey sign-in. A signed-in request goes to the user's Interconnect URL
 * with the "_2025" suffix and carries the user's token; a pre-login request gets its URL from the
 * caller, who knows the organization's phonebook entry.
 */
package com.brivitra.patientengagement.authentication

import android.net.Uri
import com.brivitra.patientengagement.authentication.login.models.PasskeyCredential
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.SuspendWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import java.io.InputStream

object BannerActionListener {

    @JvmStatic
    fun getWebServiceApi(): BannerActionListener = this

    fun generatePasskeyCreateParams(userContext: UserContext): SuspendWebService<GeneratePasskeyCreateParamsResponse> {
        val webService = buildWebService(userContext, "Passkey/GeneratePasskeyCreateParams", GeneratePasskeyCreateParamsResponse::class.java)
        return SuspendWebService(webService)
    }

    fun createPasskey(userContext: UserContext, request: CreatePasskeyRequest): SuspendWebService<CreatePasskeyResponse> {
        val webService = buildWebService(userContext, "Passkey/CreatePasskey", CreatePasskeyResponse::class.java)
        webService.addParameter("RawId", request.rawId)
        webService.addParameter("AttestationObject", request.attestationObject)
        webService.addParameter("ClientDataJSON", request.clientDataJSON)
        webService.addParameter("DeviceName", request.deviceName)
        return SuspendWebService(webService)
    }

    fun generatePasskeyGetParams(userContext: UserContext?, request: GeneratePasskeyGetParamsRequest): SuspendWebService<GeneratePasskeyGetParamsResponse> {
        val webService = buildWebService(userContext, "Passkey/GeneratePasskeyGetParams", GeneratePasskeyGetParamsResponse::class.java)
        webService.addParameter("AppID", request.appId)
        webService.addParameter("DeviceID", request.deviceId)
        webService.addParameter("LoginIdentifier", request.loginIdentifier)
        webService.addParameter("WebsiteName", request.websiteName)
        request.websiteName?.let { webService.addHeader("X-Epic-WebsiteName", it) }
        return SuspendWebService(webService)
    }

    /**
     * Checks the passkey assertion. The answer is the session affinity cookie that the server
     * sets, which the passkey login sends back so that it reaches the server that checked it.
     */
    fun authenticatePasskey(userContext: UserContext?, credential: PasskeyCredential): SuspendWebService<String> {
        val webService = buildWebService(userContext, "Passkey/AuthenticatePasskey", String::class.java)
        webService.setResponseProcessor(SetCookieResponseProcessor())
        webService.addParameter("Credential", credential)
        return SuspendWebService(webService)
    }

    private fun <T> buildWebService(userContext: UserContext?, path: String, responseType: Class<T>): WebService<T> {
        val webService = WebService<T>(userContext == null)
        if (userContext != null) {
            // Falls back to the app-wide Interconnect URL when the user gives none.
            val baseUrl = userContext.user?.getWebServiceUrl(UrlType.Interconnect)
                ?: UrlProvider.getInstance().getUrlString(UrlType.Interconnect)
            webService.setUrl(Uri.Builder().encodedPath(baseUrl + "_2025").appendEncodedPath(path).build().toString())
            webService.setAuthorization("MyChart " + userContext.user.getToken(TokenType.MyChart))
            webService.addHeader("X-Epic-Locale", userContext.user.localeString)
            webService.addHeader("X-Epic-DeviceID", userContext.user.deviceID)
            webService.addHeader("X-Epic-WebsiteName", userContext.organization.websiteName)
        }
        webService.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseType, userContext))
        return webService
    }

    /**
     * Reads the cookies the answer sets as one Cookie header value; null when it sets none.
     */
    private class SetCookieResponseProcessor : IWebResponseProcessor<String> {
        override fun setResponseType(type: Class<String>) {}

        override fun getResponse(inputStream: InputStream, responseHeaders: Map<String, List<String>>): String? {
            val cookies = responseHeaders.entries.firstOrNull { it.key.equals("Set-Cookie", ignoreCase = true) }?.value
            return cookies?.joinToString("; ") { it.substringBefore(';') }?.ifEmpty { null }
        }

        override fun getMimeType(): String = "application/json"
    }
}
