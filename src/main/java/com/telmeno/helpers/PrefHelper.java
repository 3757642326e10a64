package com.telmeno.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the indoor-location SDK, kept in its own shared preferences. */
public final class PrefHelper {
    private static final String PREFS_NAME = "naosdk_prefs";

    private PrefHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** A flag kept for one application key, under "[appKey]key". */
    public static boolean get(Context context, String key, String appKey, boolean defaultValue) {
        return prefs(context).getBoolean("[" + appKey + "]" + key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
