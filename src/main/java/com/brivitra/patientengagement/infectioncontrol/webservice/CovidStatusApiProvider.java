package com.brivitra.patientengagement.infectioncontrol.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;

/**
 * Builds the COVID status request. The base URL is the patient's Interconnect URL, then the
 * user's, falling back to the global one.
 */
public class CovidStatusApiProvider {

    private static CovidStatusApiProvider instance;

    public static CovidStatusApiProvider getInstance() {
        if (instance == null) {
            instance = new CovidStatusApiProvider();
        }
        return instance;
    }

    public WebService<CovidStatus> createCovidStatusService(PatientContext context, String appVersion) {
        WebService<CovidStatus> service = new WebService<>(false);
        String interconnectUrl = null;
        if (context.getPatient() != null) {
            interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl) && context.getUser() != null) {
            interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
            interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }

        Uri.Builder uri = new Uri.Builder();
        uri.encodedPath(interconnectUrl + "_2021");
        String pattern = "{PatientIndex}/InfectionControl/GetCovidStatus";
        if (context.getPatient() instanceof IPEPatientIndex) {
            pattern = pattern.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
        }
        uri.appendEncodedPath(pattern);
        service.setUrl(uri.build().toString());
        WebService.setUp(service, context, RequestFormat.JSON);
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, context));
        service.addParameter("AppVersion", appVersion);
        return service;
    }
}
