package com.brivitra.patientengagement.careteam;

import android.net.Uri;

import com.brivitra.patientengagement.careteam.status.CareTeamStatus;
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

/**
 * Holds the care team service. Requests go to the organization's Interconnect URL, taken from the
 * encounter, then the patient, then the user, falling back to the global one.
 */
public class CareTeamServiceFactory {

    private static CareTeamService instance;

    public static CareTeamService getInstance() {
        if (instance == null) {
            instance = new DefaultCareTeamService();
        }
        return instance;
    }

    public static CareTeamService getService() {
        return getInstance();
    }

    private static class DefaultCareTeamService implements CareTeamService {

        @Override
        public IWebService<CareTeamResponse.TreatmentTeamResponse> getTreatmentTeam(EncounterContext context, String encounterCsn, String encounterUci, boolean includeBios) {
            WebService<CareTeamResponse.TreatmentTeamResponse> service = create(context, "_2017", "{PatientIndex}/CareTeam/GetTreatmentTeam", CareTeamResponse.TreatmentTeamResponse.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("IncludeBios", includeBios);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.Treatment2019Response> getTreatmentTeam2019(EncounterContext context, String encounterCsn, String encounterUci, boolean includeBios) {
            WebService<CareTeamResponse.Treatment2019Response> service = create(context, "_2019", "{PatientIndex}/CareTeam/GetTreatmentTeam", CareTeamResponse.Treatment2019Response.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("IncludeBios", includeBios);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.ProviderDetailsResponse> getTreatmentTeam(EncounterContext context, String encounterCsn, String encounterUci, String providerId) {
            WebService<CareTeamResponse.ProviderDetailsResponse> service = create(context, "_2017", "{PatientIndex}/CareTeam/GetTreatmentTeamProvider", CareTeamResponse.ProviderDetailsResponse.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("ProviderID", providerId);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.ProviderDetailsResponse> getTreatmentTeamV2(EncounterContext context, String encounterCsn, String encounterUci, String providerId) {
            WebService<CareTeamResponse.ProviderDetailsResponse> service = create(context, "_2019", "{PatientIndex}/CareTeam/GetTreatmentTeamProvider", CareTeamResponse.ProviderDetailsResponse.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("ProviderID", providerId);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.PatientResponse> getCareTeam(PatientContext context, String[] providerIds, String[] organizationIds, boolean includeHidden, boolean includeExternal) {
            WebService<CareTeamResponse.PatientResponse> service = create(context, "_2019", "{PatientIndex}/CareTeam/GetCareTeam", CareTeamResponse.PatientResponse.class);
            service.addParameter("ProviderIDs", providerIds);
            service.addParameter("OrganizationIDs", organizationIds);
            service.addParameter("IncludeHidden", includeHidden);
            service.addParameter("IncludeExternal", includeExternal);
            return service;
        }

        @Override
        public WebService<CareTeamResponse.StatusUpdateResponse> updateCareTeamStatus(PatientContext context, String providerId, CareTeamStatus status) {
            WebService<CareTeamResponse.StatusUpdateResponse> service = create(context, "_2019", "{PatientIndex}/CareTeam/UpdateCareTeamStatus", CareTeamResponse.StatusUpdateResponse.class);
            service.addParameter("ProviderID", providerId);
            service.addParameter("Status", status.getValue());
            return service;
        }

        private static <T> WebService<T> create(PatientContext context, String suffix, String pattern, Class<T> responseClass) {
            WebService<T> service = new WebService<>(false);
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
            uri.encodedPath(interconnectUrl + suffix);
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
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
            return service;
        }
    }
}
