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
 * Builds the web services that feed cells call: the audit of a chosen action, and the answer to
 * an offer of an earlier visit.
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
        WebService.setUp(webService, userContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuditResponse.class, userContext));
        webService.addParameter("AuditFeedItemRequest", request);
        if (userContext instanceof PatientContext) {
            webService.addParameter("PatientId", ((PatientContext) userContext).getPatientId());
        }
        return webService;
    }

    /**
     * @param apiPath Path of the offer's answer below the web-service URL, as the item's action names it.
     */
    public IWebService<RespondToOfferResponse> respondToOffer(PatientContext patientContext, String apiPath) {
        IWebService<RespondToOfferResponse> webService = new WebService<>(false);
        String path = apiPath.startsWith("/") ? apiPath.substring(1) : apiPath;
        webService.setUrl(FeedWebServiceProvider.baseUrl(patientContext) + path);
        WebService.setUp(webService, patientContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, RespondToOfferResponse.class, patientContext));
        webService.addParameter("PatientId", patientContext.getPatientId());
        return webService;
    }
}
