package epic.mychart.android.library.api.enums;

public enum WPAPIErrorType {
    GENERIC_FAILURE,
    MISSING_SECURITY
}
