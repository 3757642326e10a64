/*
 * Asks an organization's server, before login, whether a username belongs to a MyChart Central
 * account, so the login card knows where to send the password.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.google.gson.annotations.SerializedName

object MyChartCentralPreloginServiceAPI {

    /**
     * @param url The organization's server
     * @param username The username typed on the card
     */
    @JvmStatic
    fun getCentralPreloginInfo(
        url: String,
        username: String,
        onComplete: (CentralPreloginInfoResponse?) -> Unit,
        onError: (WebServiceFailedException) -> Unit,
    ): WebService<CentralPreloginInfoResponse?> {
        val webService = WebService<CentralPreloginInfoResponse?>(false)
        webService.url = url + MyChartNamespace.Namespace_2025.nameSpaceSuffix + "/MyChartCentral/GetCentralPreloginInfo"
        webService.addParameter("Username", username)
        webService.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        getApplicationApi()?.let { webService.addHeader("X-Epic-Locale", it.commandLocale.commandCode) }
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        webService.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CentralPreloginInfoResponse::class.java)
        )
        webService.setCompleteListener { onComplete(it) }.setErrorListener { onError(it) }
        return webService
    }

    /**
     * @param responseStatus 10 or 200 when the server could answer
     * @param shouldRedirectToCentral True when the username is a MyChart Central account
     */
    class CentralPreloginInfoResponse(
        @SerializedName("ResponseStatus") val responseStatus: Int = 0,
        @SerializedName("ShouldRedirectToCentral") val shouldRedirectToCentral: Boolean = false,
    )
}
