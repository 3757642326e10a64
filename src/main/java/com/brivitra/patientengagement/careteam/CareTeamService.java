package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.status.CareTeamStatus;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * Builds the care team and treatment team requests.
 */
public interface CareTeamService {

    IWebService<CareTeamResponse.TreatmentTeamResponse> getTreatmentTeam(EncounterContext context, String encounterCsn, String encounterUci, boolean includeBios);

    IWebService<CareTeamResponse.Treatment2019Response> getTreatmentTeam2019(EncounterContext context, String encounterCsn, String encounterUci, boolean includeBios);

    IWebService<CareTeamResponse.ProviderDetailsResponse> getTreatmentTeam(EncounterContext context, String encounterCsn, String encounterUci, String providerId);

    IWebService<CareTeamResponse.ProviderDetailsResponse> getTreatmentTeamV2(EncounterContext context, String encounterCsn, String encounterUci, String providerId);

    IWebService<CareTeamResponse.PatientResponse> getCareTeam(PatientContext context, String[] providerIds, String[] organizationIds, boolean includeHidden, boolean includeExternal);

    WebService<CareTeamResponse.StatusUpdateResponse> updateCareTeamStatus(PatientContext context, String providerId, CareTeamStatus status);
}
