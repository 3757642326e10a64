package epic.mychart.android.library.api.enums;

public enum WPAPIAuthenticationStatus {
    NOT_AUTHENTICATED,
    /**
     * The user has signed in but the login has not finished (e.g. terms or two-factor pending).
     */
    PARTIALLY_AUTHENTICATED,
    FULLY_AUTHENTICATED
}
