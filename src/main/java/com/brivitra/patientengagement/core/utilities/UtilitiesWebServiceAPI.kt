/*
 * Builds a JSON web service request that asks the server whether a client ID may use a named API.
 * The request is configured but not sent. The caller gets the WebService back and decides when to
 * run it, and the reply is parsed into a ValidateMyChartAPIUsageResponse.
 */
package com.brivitra.patientengagement.core.utilities

import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor

object UtilitiesWebServiceAPI {

    fun validateMyChartApiUsage(url: String, clientId: String, api: String): WebService<ValidateMyChartAPIUsageResponse> {
        return WebService<ValidateMyChartAPIUsageResponse>(true).apply {
            // The endpoint path is appended as-is, with no separator inserted, so the base url
            // must already end in whatever form the path needs.
            setUrl(url + "_2025/ValidateMyChartApiUsage")
            userAgent = UserAgentProvider.getInstance().userAgentString
            requestProcessor = WebProcessorProvider.getRequestProcessor(RequestFormat.JSON)
            responseProcessor = MyChartJsonResponseProcessor(ValidateMyChartAPIUsageResponse::class.java, null)
            addParameter("ClientID", clientId)
            addParameter("API", api)
        }
    }
}
