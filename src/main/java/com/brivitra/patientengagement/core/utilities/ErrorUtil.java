package com.brivitra.patientengagement.core.utilities;

/**
 * Errors for code paths that the app must never reach.
 */
public final class ErrorUtil {

    private ErrorUtil() {
    }

    /**
     * Fails loudly where a member that the app does not implement has been called.
     */
    public static void throwInternalAppNotImplementedError() {
        throw new UnsupportedOperationException("Not implemented in this app");
    }
}
