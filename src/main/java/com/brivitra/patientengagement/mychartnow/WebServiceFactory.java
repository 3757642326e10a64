/*
 * Creates the two request types this package uses. MyChartNowWebServices.getInstance returns the
 * default implementation, and each method returns a configured request that the caller must still
 * run.
 */
package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.mychartnow.models.BadgeCount;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

public interface WebServiceFactory
{
    IWebService<WelcomeInfo> createCurrentContextService(PatientContext context, boolean forPatientFacingAppReview);
    IWebService<BadgeCount> createBadgeCountService(String name, EncounterContext context, String epicNowCSN, String uci);
}
