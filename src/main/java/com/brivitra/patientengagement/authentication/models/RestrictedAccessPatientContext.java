/*
 * Supplies a patient context whose organization, patient and user are not stored on the instance
 * but looked up again from the session manager singleton on every call. Each getter therefore
 * reflects whatever that manager holds at the moment of the call, while the link, user-instance
 * and flow identifiers are fixed at construction and kept by the superclass.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.utilities.AuthenticationSessionManager;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Patient context for restricted access. <br>
 * The organization, patient and user are accessed statically from the {@link AuthenticationSessionManager}.
 */
public class RestrictedAccessPatientContext extends PatientContext {
    /**
     * All three identifiers are passed to the superclass unchanged; nothing here checks them.
     */
    public RestrictedAccessPatientContext(String linkId, String userInstanceKey, String flowId) {
        super(linkId, userInstanceKey, flowId);
    }

    @Override
    public IPEOrganization getOrganization() {
        return AuthenticationSessionManager.getInstance().getOrganization();
    }

    @Override
    public IPEPatient getPatient() {
        return AuthenticationSessionManager.getInstance().getPatient();
    }

    @Override
    public IPEUser getUser() {
        return AuthenticationSessionManager.getInstance().getUser();
    }
}
