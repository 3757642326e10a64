package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

import java.util.List;

/**
 * The web session requests, GetMyChartUrl and GetLoginToken, sent to the MyChart of the context
 * with the user's session; a patient or an encounter adds its patient index to the path, e.g.
 * http://host/MyChart_2021/0/GetMyChartUrl. The page's target is the Mode parameter.
 */
public final class GeneratedWebSessionWebServiceAPI implements IWebSessionWebServiceAPI {

    private static final GeneratedWebSessionWebServiceAPI sInstance = new GeneratedWebSessionWebServiceAPI();

    private GeneratedWebSessionWebServiceAPI() {
    }

    public static IWebSessionWebServiceAPI getApi() {
        return sInstance;
    }

    @Override
    public IWebService<GetMyChartUrlResponse> requestMyChartUrlForEncounter(EncounterContext encounterContext, String mode, String websiteName, String accessType, List<Parameter> parameters) {
        return myChartUrl(encounterContext, MyChartNamespace.Namespace_2021, mode, websiteName, accessType, parameters);
    }

    @Override
    public IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(PatientContext patientContext, String mode, String websiteName, String accessType, List<Parameter> parameters) {
        return myChartUrl(patientContext, MyChartNamespace.Namespace_2021, mode, websiteName, accessType, parameters);
    }

    @Override
    public IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(UserContext userContext, String mode, String websiteName, String accessType, List<Parameter> parameters) {
        return myChartUrl(userContext, MyChartNamespace.Namespace_2021, mode, websiteName, accessType, parameters);
    }

    @Override
    public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForEncounter(EncounterContext encounterContext, String mode, String websiteName, String accessType, List<Parameter> parameters) {
        return myChartUrl(encounterContext, MyChartNamespace.Namespace_2015, mode, websiteName, accessType, parameters);
    }

    @Override
    public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForPatient(PatientContext patientContext, String mode, String websiteName, String accessType, List<Parameter> parameters) {
        return myChartUrl(patientContext, MyChartNamespace.Namespace_2015, mode, websiteName, accessType, parameters);
    }

    @Override
    public IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForUser(UserContext userContext, String mode, String websiteName, String accessType, List<Parameter> parameters) {
        return myChartUrl(userContext, MyChartNamespace.Namespace_2015, mode, websiteName, accessType, parameters);
    }

    @Override
    public IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(EncounterContext encounterContext, String mode, List<Parameter> parameters, String tokenType,
                                                                        String websiteName, boolean isExternal, String organizationId, boolean isPayviderPayer) {
        return loginToken(encounterContext, mode, parameters, tokenType, websiteName, isExternal, organizationId, isPayviderPayer);
    }

    @Override
    public IWebService<GetLoginTokenResponse> getLoginTokenForPatient(PatientContext patientContext, String mode, List<Parameter> parameters, String tokenType,
                                                                      String websiteName, boolean isExternal, String organizationId, boolean isPayviderPayer) {
        return loginToken(patientContext, mode, parameters, tokenType, websiteName, isExternal, organizationId, isPayviderPayer);
    }

    @Override
    public IWebService<GetLoginTokenResponse> getLoginTokenForNPP(UserContext userContext, String mode, List<Parameter> parameters, String tokenType,
                                                                  String websiteName, boolean isExternal, String organizationId, boolean isPayviderPayer) {
        return loginToken(userContext, mode, parameters, tokenType, websiteName, isExternal, organizationId, isPayviderPayer);
    }

    private static IWebService<GetMyChartUrlResponse> myChartUrl(UserContext context, MyChartNamespace namespace, String mode, String websiteName,
                                                                 String accessType, List<Parameter> parameters) {
        WebService<GetMyChartUrlResponse> service = create(context, namespace, "GetMyChartUrl", GetMyChartUrlResponse.class);
        service.addParameter("Mode", mode);
        service.addParameter("WebsiteName", websiteName);
        service.addParameter("AccessType", accessType);
        service.addParameter("Parameters", parameters);
        return service;
    }

    private static IWebService<GetLoginTokenResponse> loginToken(UserContext context, String mode, List<Parameter> parameters, String tokenType, String websiteName,
                                                                 boolean isExternal, String organizationId, boolean isPayviderPayer) {
        WebService<GetLoginTokenResponse> service = create(context, MyChartNamespace.Namespace_2019, "GetLoginToken", GetLoginTokenResponse.class);
        service.addParameter("Mode", mode);
        service.addParameter("Parameters", parameters);
        service.addParameter("TokenType", tokenType);
        service.addParameter("WebsiteName", websiteName);
        service.addParameter("IsExternal", isExternal);
        service.addParameter("OrganizationID", organizationId);
        service.addParameter("IsPayviderPayer", isPayviderPayer);
        return service;
    }

    /**
     * A JSON service at the context's MyChart URL; a patient or an encounter adds its patient index
     * to the path, and an encounter sends its identifiers.
     */
    private static <T> WebService<T> create(UserContext context, MyChartNamespace namespace, String method, Class<T> responseClass) {
        WebService<T> service = new WebService<>(false);
        String url = context.getUser() != null ? context.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url += namespace.getNameSpaceSuffix();
        if (context instanceof PatientContext && ((PatientContext) context).getPatient() instanceof IPEPatientIndex) {
            url += "/" + ((IPEPatientIndex) ((PatientContext) context).getPatient()).getPatientIndex();
        }
        service.setUrl(url + "/" + method);
        if (context instanceof EncounterContext && ((EncounterContext) context).getEncounter() != null) {
            IPEEncounter encounter = ((EncounterContext) context).getEncounter();
            service.addParameter("NowEncounterCSN", encounter.getIdentifier());
            service.addParameter("NowEncounterUCI", encounter.getUniversalIdentifier());
        }
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        if (context.getUser() != null) {
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return service;
    }
}
