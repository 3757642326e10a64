package com.brivitra.patientengagement.authentication.enums;

/**
 * The two-factor workflow a screen is part of. It travels in fragment arguments as a Serializable.
 */
public enum TwoFactorWorkflow {
    Unknown,
    Login,
    LoginWithoutDeliverySelection,
    Enrollment,
    PasswordReset,
    OptIn,
    OptOut;

    /**
     * Opt-in and opt-out are started from account settings, after the user has logged in.
     */
    public boolean isPostLoginWorkflow() {
        return this == OptIn || this == OptOut;
    }
}
