/*
 * Builds configured web services for each login method, choosing an endpoint and a request model
 * from the login request's auth type. The public method reads the phonebook entry, the display
 * size and the device and application IDs, then picks the path and request class in one branch per
 * auth type. The private overload turns that model into a JSON service with user agent, locale and
 * website-name headers and, for passkeys only, a cookie. Both overloads fetch the application API
 * themselves, so it must be available during the call. No call in this code sends the service; the
 * caller receives results through the given listeners.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.res.Resources
import com.brivitra.patientengagement.authentication.login.models.AuthenticateDeviceRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasskeyRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasswordRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.AuthenticateTokenRequest
import com.brivitra.patientengagement.authentication.login.models.PasskeyLoginRequest
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

/**
 * Builds login web services.
 */
object LoginWebServiceAPI {

    /**
     * Gets a login web service.
     *
     * @param loginRequest  - The login information to authenticate with.
     * @param onComplete    - The callback for after receiving a response.
     * @param onError       - The callback for when the request fails.
     * @return The login web service
     */
    @JvmStatic
    fun getLoginWebService(
        loginRequest: LoginRequest,
        onComplete: OnWebServiceCompleteListener<AuthenticateResponse?>,
        onError: OnWebServiceErrorListener,
    ): WebService<AuthenticateResponse?> {
        // Every endpoint path below is built by appending to this URL. The versioned paths add no
        // slash, so a base of "X" becomes "X_2015/auth/device/authenticate".
        val baseUrl = loginRequest.phonebookEntry.url
        val websiteName = loginRequest.phonebookEntry.websiteName
        // The sizes come from the system resources, so they describe the whole display in pixels
        // rather than the app's window. Every request model below receives them as its maximum
        // resolution.
        val maxResolutionWidth = Resources.getSystem().getDisplayMetrics().widthPixels
        val maxResolutionHeight = Resources.getSystem().getDisplayMetrics().heightPixels
        val applicationApi = getApplicationApi()
        // The application API, its application ID and its device ID are required. If any of them
        // is null, this !! or a later one in the branches throws NullPointerException before any
        // service is built.
        val applicationId = applicationApi!!.applicationId
        val deviceUId = applicationApi.deviceUId
        val authenticateRequest: AuthenticateRequest
        val urlPath: String
        // Both urlPath and authenticateRequest are vals assigned once in every branch, so this
        // when must cover every AuthType. A new auth type needs its own branch here.
        when (loginRequest.authType) {
            LoginRequest.AuthType.PASSWORD -> {
                // Password login is the only path that puts a slash after the base URL instead of
                // a versioned suffix.
                urlPath = "$baseUrl/authenticate"
                authenticateRequest = AuthenticatePasswordRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    maxResolutionWidth,
                    maxResolutionHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink,
                    loginRequest.isWithCentral
                )
            }
            LoginRequest.AuthType.TOKEN -> {
                // A blank username selects the 2021 token endpoint
                urlPath =
                    if (StringUtils.isNullOrWhiteSpace(loginRequest.username)) "${baseUrl}_2021/token/authenticate"
                    else "${baseUrl}_2016/token/authenticate"
                // The 2016 and 2021 paths build the same token request model. Unlike the device
                // and central variants, it also carries the request's codeVerifier.
                authenticateRequest = AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    maxResolutionWidth,
                    maxResolutionHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink,
                    loginRequest.codeVerifier
                )
            }
            LoginRequest.AuthType.DEVICE_TOKEN -> {
                // Device-token login uses its own request class and takes no code verifier or
                // isWithCentral flag.
                urlPath = "${baseUrl}_2015/auth/device/authenticate"
                authenticateRequest = AuthenticateDeviceRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    maxResolutionWidth,
                    maxResolutionHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
            LoginRequest.AuthType.PASSKEY -> {
                urlPath = "${baseUrl}_2025/Passkey/Authenticate"
                // The credential and the session affinity cookie exist only on the
                // PasskeyLoginRequest subtype. The smart cast here makes those fields available to
                // the request model.
                when (loginRequest) {
                    is PasskeyLoginRequest -> {
                        authenticateRequest = AuthenticatePasskeyRequest(
                            loginRequest.credential,
                            loginRequest.sessionAffinityCookie,
                            deviceUId!!,
                            applicationId!!,
                            websiteName,
                            maxResolutionWidth,
                            maxResolutionHeight,
                            loginRequest.isAuthValueEncrypted,
                            loginRequest.useLegacyAuthentication,
                            loginRequest.deepLink,
                            loginRequest.isWithCentral
                        )
                    }
                    else -> {
                        // A PASSKEY auth type on any other LoginRequest type is treated as a
                        // programming error and throws instead of returning a service.
                        throw AssertionError("LoginRequest is not a PasskeyLoginRequest")
                    }
                }
            }
            // Central access tokens and OAuth tokens go to the same
            // "_2021/oauthtoken/authenticate" path with the same request class. The central
            // variant builds it without a code verifier.
            LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN -> {
                urlPath = "${baseUrl}_2021/oauthtoken/authenticate"
                authenticateRequest = AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    maxResolutionWidth,
                    maxResolutionHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }
            LoginRequest.AuthType.OAUTH_TOKEN -> {
                urlPath = "${baseUrl}_2021/oauthtoken/authenticate"
                authenticateRequest = AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceUId!!,
                    applicationId!!,
                    websiteName,
                    maxResolutionWidth,
                    maxResolutionHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink,
                    loginRequest.codeVerifier
                )
            }
        }

        // The website name is read again from the phonebook entry so the private overload can send
        // it as a header as well as inside the request model.
        return getLoginWebService(
            urlPath,
            authenticateRequest,
            loginRequest.phonebookEntry.websiteName,
            onComplete,
            onError
        )
    }


    /**
     * Gets a login web service.
     *
     * @param url                           The endpoint URL to authenticate against.
     * @param authenticateRequest           The info used to authenticate, such as the credentials.
     * @param websiteName                   The name of the website that we are trying to log into.
     * @param onWebServiceCompleteListener  The callback for after receiving a response.
     * @param onWebServiceErrorListener     The callback for when the request fails.
     * @return The login web service.
     */
    private fun getLoginWebService(
        url: String,
        authenticateRequest: AuthenticateRequest,
        websiteName: String,
        onWebServiceCompleteListener: OnWebServiceCompleteListener<AuthenticateResponse?>,
        onWebServiceErrorListener: OnWebServiceErrorListener?,
    ): WebService<AuthenticateResponse?> {
        val webService = WebService<AuthenticateResponse?>(false)
        webService.url = url
        // The request model adds its own fields to the service as parameters, so each
        // AuthenticateRequest subtype decides what gets sent. This must happen after the URL is
        // set and before the listeners are attached.
        authenticateRequest.addParameters(webService)
        webService.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        // Requests are written as JSON. Responses are parsed as JSON into AuthenticateResponse,
        // which is the type delivered to the complete listener.
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        webService.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(
                ResponseFormat.JSON,
                AuthenticateResponse::class.java
            )
        )
        val applicationApi = getApplicationApi()
        // The locale header uses the application's command locale code. This is a second !! on the
        // application API, so the call fails here if the API has become unavailable.
        webService.addHeader("X-Epic-Locale", applicationApi!!.commandLocale.commandCode)
        webService.addHeader("X-Epic-WebsiteName", websiteName)

        // Only passkey requests carry a session affinity cookie, and the header is added only when
        // that cookie is non-null. Every other login type sends no Cookie header from this method.
        val cookie = if (authenticateRequest is AuthenticatePasskeyRequest) authenticateRequest.sessionAffinityCookie else null
        if (cookie != null) {
            webService.addHeader("Cookie", cookie)
        }

        // The listeners are attached last and are chained from setCompleteListener. The error
        // listener may be null here, although the public overload always passes a non-null one.
        webService.setCompleteListener(onWebServiceCompleteListener)
            .setErrorListener(onWebServiceErrorListener)
        return webService
    }

}
