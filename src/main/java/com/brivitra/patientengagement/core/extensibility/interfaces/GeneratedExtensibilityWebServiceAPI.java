package com.brivitra.patientengagement.core.extensibility.interfaces;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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
 * The GetExtensibleLink request, sent to the MyChart of the patient with the user's session, e.g.
 * http://host/MyChart_2019/0/GetExtensibleLink; the caller adds the link's parameters.
 */
public final class GeneratedExtensibilityWebServiceAPI {

    private static final GeneratedExtensibilityWebServiceAPI sInstance = new GeneratedExtensibilityWebServiceAPI();

    private GeneratedExtensibilityWebServiceAPI() {
    }

    public static GeneratedExtensibilityWebServiceAPI getApi() {
        return sInstance;
    }

    public IWebService<GetExtensibleLinkResponse> getExtensibleLinkEncounterContext(EncounterContext encounterContext) {
        return create(encounterContext);
    }

    public IWebService<GetExtensibleLinkResponse> getExtensibleLinkPatientContext(PatientContext patientContext) {
        return create(patientContext);
    }

    private static IWebService<GetExtensibleLinkResponse> create(PatientContext context) {
        WebService<GetExtensibleLinkResponse> service = new WebService<>(false);
        String url = context.getUser() != null ? context.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url += MyChartNamespace.Namespace_2019.getNameSpaceSuffix();
        if (context.getPatient() instanceof IPEPatientIndex) {
            url += "/" + ((IPEPatientIndex) context.getPatient()).getPatientIndex();
        }
        service.setUrl(url + "/GetExtensibleLink");
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        if (context.getUser() != null) {
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetExtensibleLinkResponse.class, context));
        return service;
    }
}
