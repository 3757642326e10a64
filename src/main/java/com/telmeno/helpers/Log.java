package com.telmeno.helpers;

/**
 * Log of the indoor-location SDK. alwaysWarn and alwaysError are written in every build; restricted
 * messages are the SDK's internal traces, written at debug level.
 */
public final class Log {
    private static final String PREFIX = "NAO/";

    private Log() {
    }

    public static void alwaysWarn(String tag, String message) {
        android.util.Log.w(PREFIX + tag, message);
    }

    public static void alwaysError(String tag, String message) {
        android.util.Log.e(PREFIX + tag, message);
    }

    public static void restricted(String tag, String message) {
        android.util.Log.d(PREFIX + tag, message);
    }

    /** Events worth keeping in the SDK's log, written at info level. */
    public static void writeToLog(String tag, String message) {
        android.util.Log.i(PREFIX + tag, message);
    }
}
