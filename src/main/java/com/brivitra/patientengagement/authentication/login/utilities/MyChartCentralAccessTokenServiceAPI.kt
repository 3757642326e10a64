/*
 * Builds a web service that requests an access token, sending client ID, redirect URI, response
 * type and scope as parameters. The current user context, if there is one, supplies the
 * authorization value, cookie, locale and website name. The application API supplies the device ID
 * and the token type. The JSON response is parsed into the nested data class, whose toString hides
 * its contents.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor
import com.google.gson.annotations.SerializedName

object MyChartCentralAccessTokenServiceAPI {

    @JvmStatic
    fun getMyChartCentralAccessTokenService(
        url: String,
        clientId: String,
        redirectUri: String,
        responseType: String,
        scope: String
    ): WebService<MyChartCentralAccessTokenResponse> {
        val webService = WebService<MyChartCentralAccessTokenResponse>(true)
        // The endpoint is the given URL plus the 2025 namespace suffix and a fixed method name.
        webService.url = url + MyChartNamespace.Namespace_2025.nameSpaceSuffix + "/GetMyChartCentralAccessToken"
        webService.addParameter("Client_id", clientId);
        webService.addParameter("Redirect_uri", redirectUri);
        webService.addParameter("Response_type", responseType);
        webService.addParameter("Scope", scope);

        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString())

        val userContext = getApplicationApi()?.currentUserContext
        val componentApiProvider = ComponentAPIProvider.getComponentAPIProvider()
        val applicationComponentAPI = componentApiProvider.get(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        // The defaults are the legacy ticket type and the "MyChart " prefix. When the application
        // API reports any other auth header prefix, that prefix is used and the token type becomes
        // OAuth2. If the API is missing, the defaults stay.
        var tokenType = TokenType.MyChartLegacyTicket
        var tokenPrefix = "MyChart "
        if(applicationComponentAPI != null) {
            tokenPrefix = applicationComponentAPI.tokenTypeForSessionTicket.authHeaderPrefix
            if (tokenPrefix != "MyChart ") {
                tokenType = TokenType.OAuth2
            }
        }
        // Authorization is set only when a user is logged in. Its value is the prefix followed
        // directly by the token of the chosen type, so the prefix must carry its own trailing
        // space, as "MyChart " does.
        if (userContext != null && userContext.user != null) {
            val accessToken = userContext.user!!.getToken(tokenType)
            webService.setAuthorization(tokenPrefix + accessToken)
        }

        val userCookie = userContext?.user?.sessionAffinityCookie
        webService.addHeader(
            "Cookie",
            userCookie
        )

        // A missing locale becomes an empty string. The cookie, device ID and website name are
        // passed as they are, so they may be null when no user or application API exists.
        val loginLocale = userContext?.user?.commandLocaleString ?: ""
        webService.addHeader(
            "X-Epic-Locale",
            loginLocale
        )

        webService.addHeader(
            "X-Epic-DeviceID",
            getApplicationApi()?.deviceUId
        )

        val loginWebsiteName = userContext?.organization?.websiteName

        webService.addHeader(
            "X-Epic-WebsiteName",
            loginWebsiteName
        )

        webService.setRequestProcessor(JsonRequestProcessor())

        // The response processor also receives the user context, which the login service in this
        // package does not pass.
        webService.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(
                ResponseFormat.JSON,
                MyChartCentralAccessTokenResponse::class.java,
                userContext
            )
        )
        return webService
    }

    data class MyChartCentralAccessTokenResponse(
        @SerializedName("Access_token")
        val accessToken: String?,
        @SerializedName("Token_type")
        val tokenType: String,
        @SerializedName("Expires_in")
        val expiresIn: Int
    ) {
        /**
         * toString returns a fixed name, so printing or logging the object never shows the access
         * token or its expiry.
         */
        override fun toString(): String {
            return "MyChartCentralAccessTokenResponse"
        }
    }
}
