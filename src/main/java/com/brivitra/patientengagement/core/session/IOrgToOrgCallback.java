package com.brivitra.patientengagement.core.session;

/**
 * Told whether a jump to another organisation was set up.
 */
public interface IOrgToOrgCallback {

    void orgToOrgResult(boolean success);
}
