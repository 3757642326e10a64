package com.brivitra.patientengagement.homepage.content.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.AuditResponse;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedWebServiceProvider;

/**
 * Builds the web services that feed cells call: the audit of a chosen action.
 */
public class AuditService {
    private static AuditService instance;

    public static AuditService getInstance() {
        if (instance == null) {
            instance = new AuditService();
        }
        return instance;
    }

    public IWebService<AuditResponse> auditFeedItem(UserContext userContext, AuditFeedItemRequest request) {
        IWebService<AuditResponse> webService = new WebService<>(false);
        webService.setUrl(FeedWebServiceProvider.baseUrl(userContext) + "homepage/auditfeeditem");
        FeedWebServiceProvider.setUp(webService, userContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuditResponse.class, userContext));
        webService.addParameter("AuditFeedItemRequest", request);
        if (userContext instanceof PatientContext) {
            webService.addParameter("PatientId", ((PatientContext) userContext).getPatientId());
        }
        return webService;
    }
}
