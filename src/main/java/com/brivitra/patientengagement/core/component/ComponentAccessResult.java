package com.brivitra.patientengagement.core.component;

/**
 * Whether a component may be shown for the current session.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE
}
