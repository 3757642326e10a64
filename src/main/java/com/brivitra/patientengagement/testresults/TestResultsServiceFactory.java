/*
 * Declares how results web services are built for three request shapes: encounter-scoped paged
 * lists, a plain patient list, and paged patient lists. The implementation shown builds each
 * service fully configured without sending it.
 */
package com.brivitra.patientengagement.testresults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.models.ResultsPage;
import com.brivitra.patientengagement.testresults.models.TestResultList;

public interface TestResultsServiceFactory {

    /**
     * resultsMaps carries the paging state for the next request. requestedSideWide, encounterCsn
     * and encounterUci each become a request parameter in the implementation shown.
     */
    IWebService<TestResultList> createEncounterResultsService(
            @NonNull EncounterContext encounterContext, @Nullable ResultsPage[] resultsMaps,
            boolean requestedSideWide, @Nullable String encounterCsn, @Nullable String encounterUci,
            boolean shouldLoadCachedH2GData);

    /**
     * Takes no paging or filter arguments; the request is only the patient's list endpoint.
     */
    IWebService<TestResultList> createPatientResultsService(@NonNull PatientContext patientContext);

    /**
     * Same as the encounter variant but scoped to the patient, with no encounter identifiers.
     */
    IWebService<TestResultList> createPatientResultsListService(@NonNull PatientContext patientContext,
                                                                @Nullable ResultsPage[] resultsMaps,
                                                                boolean requestSideWide,
                                                                boolean shouldLoadCachedH2GData);

}
