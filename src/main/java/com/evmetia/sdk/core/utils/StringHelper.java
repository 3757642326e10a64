package com.evmetia.sdk.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String formatting helpers.
 */
public class StringHelper {

    private StringHelper() {
    }

    /**
     * Formats a timestamp as a readable date. Values below 10^11 are taken as seconds, larger ones as
     * milliseconds.
     */
    public static String toDateString(long timestamp) {
        long millis = timestamp < 100000000000L ? timestamp * 1000L : timestamp;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
