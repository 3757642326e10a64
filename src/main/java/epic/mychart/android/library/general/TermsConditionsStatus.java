package epic.mychart.android.library.general;

/**
 * Why the organisation's terms and conditions are shown: the codes are the server's (0 to 3).
 */
public enum TermsConditionsStatus {
    DONOTSHOW,
    SHOWTERMS,
    UPDATEDTERMS,
    PROXYDISCLAIMERONLY;

    /**
     * @return The status of the server's code; an unknown or unreadable code gives DONOTSHOW.
     */
    public static TermsConditionsStatus fromValue(String value) {
        try {
            int code = Integer.parseInt(value.trim());
            return code >= 0 && code < values().length ? values()[code] : DONOTSHOW;
        } catch (NumberFormatException | NullPointerException e) {
            return DONOTSHOW;
        }
    }
}
