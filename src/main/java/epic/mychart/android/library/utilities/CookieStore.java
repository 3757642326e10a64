package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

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

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /**
     * @return A copy of the stored set of strings, empty when none is stored, so it can be changed
     * and put back.
     */
    public static Set<String> getStringSet(String key) {
        return new HashSet<>(getPreferences().getStringSet(key, new HashSet<String>()));
    }

    public static void putStringSet(String key, Set<String> values) {
        getPreferences().edit().putStringSet(key, values).apply();
    }
}
