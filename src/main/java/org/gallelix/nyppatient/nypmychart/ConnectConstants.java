/*
 * Shared constants for the MyChart connection code: user-facing login error texts, an activity
 * request code, a delay in milliseconds and an intent extra key. The private constructor means the
 * class is never instantiated.
 */
package org.gallelix.nyppatient.nypmychart;

public class ConnectConstants {

    // Error Messages
    public final static String ERROR_TERMS_CONDITION_DECLIED = "Terms and Conditions Declined";
    public final static String ERROR_SECONDARY_LOGIN_INCORRECT_PASSCODE = "Incorrect secondary login passcode. Please try again.";
    public final static String ERROR_INVALID_USERID_PASSWORD = "There was problem logging in with your Username or Password. Please try again.";
    public final static String ERROR_GENERIC_FAILURE = "There was problem logging in. Please try again later.";
    public final static String ERROR_INVALID_SECONDARY_LOGIN = "Invalid secondary login. Biometric disabled.";
    public final static String ERROR_USER_CANCELLED_BIOMETRIC_LOGIN = "User cancelled bio-metric login!";

    //Activity Order codes
    public final static int REQUEST_TERMS_CONDITIONS_ACCEPTED = 10000;

    /**
     * 2000 milliseconds, the same delay that showChildScreen in ConnectMyChart passes as a literal
     * to postDelayed.
     */
    public final static long MDELAY = 2000;

    public static final String EXTRA_DEEP_LINK = "deeplink";


    // Private constructor to prevent instantiation
    private ConnectConstants() {
    }
}
