package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.models.LegacyGetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * The login web services that run once the user is authenticated, sent for the user of the
 * context to the user's MyChart with the user's session.
 */
public final class GeneratedLoginWebServiceAPI implements ILoginWebServiceAPI {

    private static final GeneratedLoginWebServiceAPI sInstance = new GeneratedLoginWebServiceAPI();

    private GeneratedLoginWebServiceAPI() {
    }

    public static ILoginWebServiceAPI getApi() {
        return sInstance;
    }

    @Override
    public IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(UserContext userContext) {
        return create(userContext, MyChartNamespace.Namespace_2021, "GetFullyFeaturedPatientAccesses", GetPatientAccessesResponse.class);
    }

    @Override
    public IWebService<LegacyGetPatientAccessesResponse> legacyGetFullyFeaturedPatientAccesses(UserContext userContext) {
        return create(userContext, MyChartNamespace.Namespace_2015, "GetFullyFeaturedPatientAccesses", LegacyGetPatientAccessesResponse.class);
    }

    @Override
    public IWebService<LegacyGetPatientAccessesResponse> legacyGetPatientAccesses(UserContext userContext, boolean includeInactiveOrgsInResponse,
                                                                                  boolean requestOrgsHiddenFromPwdlessLogin) {
        WebService<LegacyGetPatientAccessesResponse> service = create(userContext, MyChartNamespace.Namespace_2015, "GetPatientAccesses",
                LegacyGetPatientAccessesResponse.class);
        service.addParameter("IncludeInactiveOrgsInResponse", includeInactiveOrgsInResponse);
        service.addParameter("RequestOrgsHiddenFromPwdlessLogin", requestOrgsHiddenFromPwdlessLogin);
        return service;
    }

    @Override
    public IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(UserContext userContext) {
        return create(userContext, MyChartNamespace.Namespace_2021, "GetOIDCFederatedLogout", GetOIDCFederatedLogoutResponse.class);
    }

    /**
     * A JSON service at the user's MyChart URL, the namespace suffix and the method name, e.g.
     * http://host/MyChart_2015/GetPatientAccesses.
     */
    private static <T> WebService<T> create(UserContext userContext, MyChartNamespace namespace, String method, Class<T> responseClass) {
        WebService<T> service = new WebService<>(false);
        String url = userContext.getUser() != null ? userContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        service.setUrl(url + namespace.getNameSpaceSuffix() + "/" + method);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        if (userContext.getUser() != null) {
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
        }
        if (userContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, userContext));
        return service;
    }
}
