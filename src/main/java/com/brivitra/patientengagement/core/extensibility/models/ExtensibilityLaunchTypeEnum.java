package com.brivitra.patientengagement.core.extensibility.models;

/**
 * How an extensibility link opens: in another app, in the app's web view, in the browser, or not
 * at all.
 */
public enum ExtensibilityLaunchTypeEnum {
    APP_EXTERNAL,
    WEB_INTERNAL,
    WEB_EXTERNAL,
    UNKNOWN
}
