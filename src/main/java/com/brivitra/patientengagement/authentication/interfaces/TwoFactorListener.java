package com.brivitra.patientengagement.authentication.interfaces;

/**
 * Implemented by the activity that hosts the two-factor screens.
 */
public interface TwoFactorListener {
    /**
     * The user finished the workflow on its last screen.
     */
    void onTwoFactorComplete();

    /**
     * The user left the workflow before finishing it.
     */
    void onTwoFactorCanceled();
}
