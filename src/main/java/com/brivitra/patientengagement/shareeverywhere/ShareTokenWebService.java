package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Requests a share token for the patient from the organisation's server.
 */
class ShareTokenWebService implements ShareTokenService {

    @Override
    public IWebService<ShareToken> requestShareToken(PatientContext patientContext, String accessorName) {
        IWebService<ShareToken> webService = new WebService<>(false);
        String baseUrl = patientContext.getUser() != null ? patientContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        webService.setUrl((baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + "shareeverywhere/token");
        WebService.setUp(webService, patientContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ShareToken.class, patientContext));
        webService.addParameter("PatientId", patientContext.getPatientId());
        webService.addParameter("AccessorName", accessorName);
        return webService;
    }
}
