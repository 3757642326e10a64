package com.brivitra.patientengagement.education;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.education.models.EducationTitlesResponse;

/**
 * Builds the education title requests. The base URL is the first non-blank Interconnect URL of the
 * encounter, the patient or the user, falling back to the global one.
 */
public class EducationWebServices {

    private static EducationWebServices instance;

    public static EducationWebServices getInstance() {
        if (instance == null) {
            instance = new EducationWebServices();
        }
        return instance;
    }

    /**
     * @param category the title category to list; empty for all titles
     */
    public IWebService<EducationTitlesResponse> getPatientEducationTitles(String category, PatientContext context) {
        WebService<EducationTitlesResponse> service = create(context);
        service.addParameter("Category", category);
        return service;
    }

    public IWebService<EducationTitlesResponse> getEncounterEducationTitles(EncounterContext context, String encounterCsn, String encounterUci) {
        WebService<EducationTitlesResponse> service = create(context);
        service.addParameter("NowEncounterCSN", encounterCsn);
        service.addParameter("NowEncounterUCI", encounterUci);
        return service;
    }

    private static WebService<EducationTitlesResponse> create(PatientContext context) {
        WebService<EducationTitlesResponse> service = new WebService<>(false);
        String interconnectUrl = null;
        if (context instanceof EncounterContext && ((EncounterContext) context).getEncounter() != null) {
            interconnectUrl = ((EncounterContext) context).getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getPatient() != null) {
            interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getUser() != null) {
            interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
            interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }

        Uri.Builder uri = new Uri.Builder();
        uri.encodedPath(interconnectUrl + "_2019");
        String pattern = "{PatientIndex}/Education/GetTitles";
        if (context.getPatient() instanceof IPEPatientIndex) {
            pattern = pattern.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
        }
        uri.appendEncodedPath(pattern);
        service.setUrl(uri.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EducationTitlesResponse.class, context));
        return service;
    }
}
