package epic.mychart.android.library.location.models;

/**
 * Whether arrival monitoring can run for the user, and if not, what stands in its way.
 */
public enum ArrivalStatus {
    ENABLED,
    ONBOARDING_NOT_SHOWN,
    MISSING_SETUP_REQUIREMENT,
    DISABLED
}
