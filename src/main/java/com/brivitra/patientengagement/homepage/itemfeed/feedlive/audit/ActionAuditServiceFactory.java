package com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.AuditResponse;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.CctIdsRequest;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedWebServiceProvider;

/**
 * Builds the web service that audits the header items shown to a person.
 */
public class ActionAuditServiceFactory {
    private static ActionAuditServiceFactory instance;

    public static ActionAuditServiceFactory getInstance() {
        if (instance == null) {
            instance = new ActionAuditServiceFactory();
        }
        return instance;
    }

    public IWebService<AuditResponse> createService(UserContext userContext, CctIdsRequest request) {
        IWebService<AuditResponse> webService = new WebService<>(false);
        webService.setUrl(FeedWebServiceProvider.baseUrl(userContext) + "homepage/audit");
        WebService.setUp(webService, userContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuditResponse.class, userContext));
        webService.addParameter("CctIdsRequest", request);
        if (userContext instanceof PatientContext) {
            webService.addParameter("PatientId", ((PatientContext) userContext).getPatientId());
        }
        return webService;
    }
}
