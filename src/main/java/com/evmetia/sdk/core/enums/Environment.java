package com.evmetia.sdk.core.enums;

/**
 * Various environment definitions that are possible
 */
public enum Environment {
    /**
     * Order is only declaration order; any ordinal-based storage depends on it staying unchanged.
     */
    DEV,
    DEV2,
    NEWDEV,
    STAGING,
    PROD
}
