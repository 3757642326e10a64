package com.brivitra.patientengagement.core.utilities.documents

import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType

/**
 * A JSON request to the patient's MyChart with the user's session, e.g.
 * http://host/MyChart_2019/0/GetGeneratedDocument; the patient's index is in the path.
 */
internal fun <T> patientWebService(patientContext: PatientContext?, method: String): WebService<T> {
    val service = WebService<T>(false)
    val user = patientContext?.user
    var url = user?.getWebServiceUrl(UrlType.Interconnect)
    if (StringUtils.isNullOrWhiteSpace(url)) {
        url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect)
    }
    url = url!!.trimEnd('/') + MyChartNamespace.Namespace_2019.nameSpaceSuffix
    val patient = patientContext?.patient
    if (patient is IPEPatientIndex) {
        url += "/" + patient.patientIndex
    }
    service.setUrl("$url/$method")
    service.setUserAgent(UserAgentProvider.getInstance().userAgentString)
    if (user != null) {
        service.setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
        service.addHeader("X-Epic-Locale", user.localeString)
        service.addHeader("X-Epic-DeviceID", user.deviceID)
    }
    service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
    return service
}
