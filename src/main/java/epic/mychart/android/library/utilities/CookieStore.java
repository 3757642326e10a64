package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Small values the library keeps on the device between runs (saved user names, the custom
 * server, SAML flags), in the application's private preferences.
 */
public final class CookieStore {

    private static final String PREFERENCES = "epic.mychart.android.library.CookieStore";

    private CookieStore() {
    }

    private static SharedPreferences getPreferences() {
        return MyChartManager.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
