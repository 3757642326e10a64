package com.brivitra.patientengagement.core.session;

import java.util.Objects;

/**
 * A patient context narrowed to one encounter (a hospital stay or visit).
 */
public class EncounterContext extends PatientContext {

    private final String mEncounterId;

    public EncounterContext(String organizationId, String userId, String patientId, String encounterId) {
        super(organizationId, userId, patientId);
        mEncounterId = encounterId;
    }

    public String getEncounterId() {
        return mEncounterId;
    }

    public IPEEncounter getEncounter() {
        return ContextProvider.get().findEncounter(getOrganizationId(), getUserId(), getPatientId(), mEncounterId);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(mEncounterId, ((EncounterContext) other).mEncounterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mEncounterId);
    }
}
