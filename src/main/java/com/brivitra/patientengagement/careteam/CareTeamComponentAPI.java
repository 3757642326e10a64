package com.brivitra.patientengagement.careteam;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Implements {@link ICareTeamComponentAPI}: the encounter's treatment team (a provider strip and
 * the full list), the patient's outpatient care team and a provider's bio.
 */
public class CareTeamComponentAPI implements ICareTeamComponentAPI {

    @Override
    public Fragment getTreatmentTeamFragment(@NonNull EncounterContext context, String treatmentTeamHeading) {
        if (hasAccessForTreatmentTeam(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return EncounterSpecificProviderWidgetFragment.newInstance(context, treatmentTeamHeading);
    }

    @Override
    public Fragment getTreatmentTeamListFragment(@NonNull EncounterContext context, String treatmentTeamTitle) {
        if (hasAccessForTreatmentTeam(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return ProviderListFragment.newInstance(context, false, treatmentTeamTitle);
    }

    @Override
    public Fragment getFullscreenCareTeamFragment(@NonNull PatientContext patientContext, @Nullable String encounterCsn) {
        if (hasAccessForCareTeam(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return ProviderListFragment.newInstance(patientContext, true, null);
    }

    @Override
    public Fragment getProviderBioFragment(@NonNull EncounterContext encounterContext, @NonNull String providerId) {
        if (hasAccessForProviderBio(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return ProviderBioFragment.newInstance(encounterContext, providerId, false);
    }

    @Override
    public ComponentAccessResult hasAccessForCareTeam(@Nullable PatientContext patientContext) {
        if (patientContext == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        IPEPatient patient = patientContext.getPatient();
        if (patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return patient.hasSecurityPoint("CARETEAM") ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult hasAccessForTreatmentTeam(@Nullable EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getOrganization() == null
                || encounterContext.getPatient() == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForProviderBio(@Nullable EncounterContext encounterContext) {
        return hasAccessForTreatmentTeam(encounterContext);
    }
}
