package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public interface IWebSessionWebServiceAPI {
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForEncounter(EncounterContext encounterContext, String mode, String websiteName, String accessType, List<Parameter> parameters);

    IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(PatientContext patientContext, String mode, String websiteName, String accessType, List<Parameter> parameters);

    IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(UserContext userContext, String mode, String websiteName, String accessType, List<Parameter> parameters);

    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForEncounter(EncounterContext encounterContext, String mode, String websiteName, String accessType, List<Parameter> parameters);

    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForPatient(PatientContext patientContext, String mode, String websiteName, String accessType, List<Parameter> parameters);

    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForUser(UserContext userContext, String mode, String websiteName, String accessType, List<Parameter> parameters);

    IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(EncounterContext encounterContext, String mode, List<Parameter> parameters, String tokenType, String websiteName,
                                                                 boolean isExternal, String organizationId, boolean isPayviderPayer);

    IWebService<GetLoginTokenResponse> getLoginTokenForPatient(PatientContext patientContext, String mode, List<Parameter> parameters, String tokenType, String websiteName,
                                                               boolean isExternal, String organizationId, boolean isPayviderPayer);

    IWebService<GetLoginTokenResponse> getLoginTokenForNPP(UserContext userContext, String mode, List<Parameter> parameters, String tokenType, String websiteName,
                                                           boolean isExternal, String organizationId, boolean isPayviderPayer);
}
