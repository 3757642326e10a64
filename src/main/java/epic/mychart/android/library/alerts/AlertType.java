package epic.mychart.android.library.alerts;

/**
 * The kinds of alert the server sends, by the name it gives them.
 */
public enum AlertType {
    NEW_MESSAGES,
    NO_EMAIL_ON_FILE,
    OUTPATIENT_LABS,
    PAPERLESS_SIGNUP,
    PASSWORD_EXPIRE,
    NEW_LETTERS,
    PREMIUM_BILLING,
    RELEASED_DOCUMENT,
    PROXY_ACCESS_EXPIRATION
}
