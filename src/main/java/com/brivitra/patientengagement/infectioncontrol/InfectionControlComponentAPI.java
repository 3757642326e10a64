/*
 * Decides whether the patient in a PatientContext may see the covid status card and lab details,
 * and builds the card's fragment only when access is allowed. makeCovidStatusFragment runs the
 * covid status check first, then passes the lab details check result into the new fragment, so
 * both checks are read once, when the fragment is created.
 */
package com.brivitra.patientengagement.infectioncontrol;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.ui.CovidStatusFragment;

/**
 * Implements {@link IInfectionControlComponentAPI}.
 */
public class InfectionControlComponentAPI implements IInfectionControlComponentAPI {

    @Override
    public ComponentAccessResult hasAccessForCovidStatus(PatientContext patientContext) {
        IPEPatient patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();
        // A missing patient or organization counts as not signed in, and it is checked before any
        // security point or feature lookup.
        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // If the following security point is present, we do NOT have access.
        if (patient.hasSecurityPoint("DENYINFECTIOUSDISEASESTATUS")) {
            // This deny point is checked before the server feature, so such a patient gets
            // MISSING_SECURITY even when the server also lacks the update.
            return ComponentAccessResult.MISSING_SECURITY;
        }
        // Server must have the right code release.
        return organization.isFeatureAvailable(SupportedFeature.COVID_STATUS) ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public boolean hasAccessForLabDetails(PatientContext patientContext) {
        IPEPatient patient = patientContext.getPatient();
        // Unlike the covid check, a missing patient here just means no lab detail access.
        if (patient == null) { return false; }
        // The following security point grants access.
        return patient.hasSecurityPoint("LABDETAILS");
    }

    @Override
    public Fragment makeCovidStatusFragment(PatientContext patientContext, String title) {
        // A null context or any result other than ACCESS_ALLOWED yields null, so callers must
        // handle a missing fragment.
        if (patientContext != null && hasAccessForCovidStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return CovidStatusFragment.newInstance(patientContext, hasAccessForLabDetails(patientContext), title);
        } else {
            return null;
        }
    }
}
