package epic.mychart.android.library.billing;

/**
 * Indicates the possible results from a signup for paperless billing.
 */
public enum PaperlessSignupResult {
    /**
     * IDs are the string codes matched by getEnum; each must be unique or the later constant can
     * never be returned.
     */
    NotEligible("-1"), SignedUp("1"), Declined("2"), NoResponse("3");

    // Store the enum value ID.
    private String id;

    /**
     * Constructor with the enum value ID.
     * @param id the enum value ID.
     */
    PaperlessSignupResult(String id) {
        this.id = id;
    }

    /**
     * Function that retrieves the enum for a given string value.
     * @param stringValue String value of the enum.
     * @return The PaperlessSignupResult enum value.
     */
    public static PaperlessSignupResult getEnum(String stringValue) {
        // Throws NullPointerException on a null input. An unknown code returns null, so callers
        // must handle null.
        if (stringValue.equals(NotEligible.getID())) {
            return NotEligible;
        }
        else if (stringValue.equals(SignedUp.getID())) {
            return SignedUp;
        }
        else if (stringValue.equals(Declined.getID())) {
            return Declined;
        }
        else if (stringValue.equals(NoResponse.getID())) {
            return NoResponse;
        }

        return null;
    }

    /**
     * Accessor for this enum value ID.
     * @return This enum ID.
     */
    public String getID() {
        return id;
    }
}
