package epic.mychart.android.library.api.enums;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;

/**
 * Whether a feature of the library may be used now.
 */
public enum WPAPIAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    MISSING_CLIENT_COMPONENT,
    FEATURE_SETTING_DISABLED,
    MISSING_APP_PERMISSION,
    UNKNOWN_ERROR;

    /**
     * Maps a component's access result; a missing component is MISSING_CLIENT_COMPONENT.
     */
    public static WPAPIAccessResult fromComponentAccessResult(ComponentAccessResult result) {
        if (result == null) {
            return MISSING_CLIENT_COMPONENT;
        }
        switch (result) {
            case ACCESS_ALLOWED:
                return ACCESS_ALLOWED;
            case NOT_AUTHENTICATED:
                return NOT_AUTHENTICATED;
            case MISSING_SECURITY:
                return MISSING_SECURITY;
            case MISSING_SERVER_UPDATE:
                return MISSING_SERVER_UPDATE;
            default:
                return UNKNOWN_ERROR;
        }
    }
}
