package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.status.CareTeamStatus;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;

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
            WebService<CareTeamResponse.TreatmentTeamResponse> service = WebService.createInterconnect(context, "_2017", "{PatientIndex}/CareTeam/GetTreatmentTeam", CareTeamResponse.TreatmentTeamResponse.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("IncludeBios", includeBios);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.Treatment2019Response> getTreatmentTeam2019(EncounterContext context, String encounterCsn, String encounterUci, boolean includeBios) {
            WebService<CareTeamResponse.Treatment2019Response> service = WebService.createInterconnect(context, "_2019", "{PatientIndex}/CareTeam/GetTreatmentTeam", CareTeamResponse.Treatment2019Response.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("IncludeBios", includeBios);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.ProviderDetailsResponse> getTreatmentTeam(EncounterContext context, String encounterCsn, String encounterUci, String providerId) {
            WebService<CareTeamResponse.ProviderDetailsResponse> service = WebService.createInterconnect(context, "_2017", "{PatientIndex}/CareTeam/GetTreatmentTeamProvider", CareTeamResponse.ProviderDetailsResponse.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("ProviderID", providerId);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.ProviderDetailsResponse> getTreatmentTeamV2(EncounterContext context, String encounterCsn, String encounterUci, String providerId) {
            WebService<CareTeamResponse.ProviderDetailsResponse> service = WebService.createInterconnect(context, "_2019", "{PatientIndex}/CareTeam/GetTreatmentTeamProvider", CareTeamResponse.ProviderDetailsResponse.class);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            service.addParameter("ProviderID", providerId);
            return service;
        }

        @Override
        public IWebService<CareTeamResponse.PatientResponse> getCareTeam(PatientContext context, String[] providerIds, String[] organizationIds, boolean includeHidden, boolean includeExternal) {
            WebService<CareTeamResponse.PatientResponse> service = WebService.createInterconnect(context, "_2019", "{PatientIndex}/CareTeam/GetCareTeam", CareTeamResponse.PatientResponse.class);
            service.addParameter("ProviderIDs", providerIds);
            service.addParameter("OrganizationIDs", organizationIds);
            service.addParameter("IncludeHidden", includeHidden);
            service.addParameter("IncludeExternal", includeExternal);
            return service;
        }

        @Override
        public WebService<CareTeamResponse.StatusUpdateResponse> updateCareTeamStatus(PatientContext context, String providerId, CareTeamStatus status) {
            WebService<CareTeamResponse.StatusUpdateResponse> service = WebService.createInterconnect(context, "_2019", "{PatientIndex}/CareTeam/UpdateCareTeamStatus", CareTeamResponse.StatusUpdateResponse.class);
            service.addParameter("ProviderID", providerId);
            service.addParameter("Status", status.getValue());
            return service;
        }
    }
}
