package com.brivitra.patientengagement.core.session;

/**
 * A patient known by its index in the signed-in user's patient list (0 is the user).
 */
public interface IPEPatientIndex {

    int getPatientIndex();
}
