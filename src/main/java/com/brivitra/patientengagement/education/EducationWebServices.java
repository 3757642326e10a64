package com.brivitra.patientengagement.education;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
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
        WebService<EducationTitlesResponse> service = WebService.createInterconnect(context, "_2019", "{PatientIndex}/Education/GetTitles", EducationTitlesResponse.class);
        service.addParameter("Category", category);
        return service;
    }

    public IWebService<EducationTitlesResponse> getEncounterEducationTitles(EncounterContext context, String encounterCsn, String encounterUci) {
        WebService<EducationTitlesResponse> service = WebService.createInterconnect(context, "_2019", "{PatientIndex}/Education/GetTitles", EducationTitlesResponse.class);
        service.addParameter("NowEncounterCSN", encounterCsn);
        service.addParameter("NowEncounterUCI", encounterUci);
        return service;
    }
}
