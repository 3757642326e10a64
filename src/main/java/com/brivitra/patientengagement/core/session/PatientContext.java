package com.brivitra.patientengagement.core.session;

import java.util.Objects;

/**
 * A user of an organisation looking at one patient's record.
 */
public class PatientContext extends UserContext {

    private final String mPatientId;

    public PatientContext(String organizationId, String userId, String patientId) {
        super(organizationId, userId);
        mPatientId = patientId;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public IPEPatient getPatient() {
        return ContextProvider.get().findPatient(getOrganizationId(), getUserId(), mPatientId);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(mPatientId, ((PatientContext) other).mPatientId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mPatientId);
    }
}
