/*
 * Reports to an organization's server which way users move between the login card's forms (its
 * own username, the MyChart Central ID, back), for the organization's login audit.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

object UniversalLoginReportingServiceAPI {

    class UniversalLoginAuditTracker {
        fun logUsernameInsteadButtonClick(url: String) = log(url, "UsernameInsteadButtonClick")

        fun logUseEpicIDInsteadButtonClick(url: String) = log(url, "UseEpicIDInsteadButtonClick")

        fun logCentralBackButtonClick(url: String) = log(url, "CentralBackButtonClick")

        fun logLocalBackButtonClick(url: String) = log(url, "LocalBackButtonClick")

        /**
         * Sends the event to the organization's server; a report that fails is not retried.
         */
        private fun log(url: String, event: String) {
            if (url.isBlank()) return
            val webService = WebService<Any?>(false)
            webService.url = url + MyChartNamespace.Namespace_2025.nameSpaceSuffix + "/UniversalLogin/LogAuditEvent"
            webService.addParameter("Event", event)
            webService.setUserAgent(UserAgentProvider.getInstance().userAgentString)
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, Any::class.java))
            webService.run()
        }
    }
}
