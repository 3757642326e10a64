/*
 * Extends the shared constants with a log tag and an intent name.
 */
package com.evmetia.medinav3;

public class Constants extends BaseConstants {

    // define TAG for logs
    public static final String TAG = "MEDINAV_SDK";

    public static final String INTENT_MEDINAV_SDK_FORCE_REPORT = "medinav-sdk-force-report";
}
