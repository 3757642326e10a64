package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Builds the web services of the home feed: the feed of all the user's people, and the detail
 * link of one item.
 */
public class FeedWebServiceProvider {
    private static FeedWebServiceProvider instance;

    public static FeedWebServiceProvider getInstance() {
        if (instance == null) {
            instance = new FeedWebServiceProvider();
        }
        return instance;
    }

    public IWebService<FeedResponse> createService(UserContext userContext, FeedRequest feedRequest) {
        IWebService<FeedResponse> webService = new WebService<>(false);
        webService.setUrl(baseUrl(userContext) + "homepage/feed");
        WebService.setUp(webService, userContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, FeedResponse.class, userContext));
        webService.addParameter("FeedRequest", feedRequest);
        return webService;
    }

    /**
     * @param detailUrl Path of the item's detail link below the web-service URL.
     */
    public IWebService<FeedDetailResponse> createService(UserContext userContext, String detailUrl) {
        IWebService<FeedDetailResponse> webService = new WebService<>(false);
        String path = detailUrl.startsWith("/") ? detailUrl.substring(1) : detailUrl;
        webService.setUrl(baseUrl(userContext) + path);
        WebService.setUp(webService, userContext, RequestFormat.Get);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, FeedDetailResponse.class, userContext));
        if (userContext instanceof PatientContext) {
            webService.addParameter("PatientId", ((PatientContext) userContext).getPatientId());
        }
        return webService;
    }

    public static String baseUrl(UserContext userContext) {
        String baseUrl = null;
        if (userContext != null && userContext.getUser() != null) {
            baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
