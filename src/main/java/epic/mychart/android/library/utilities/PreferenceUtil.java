package epic.mychart.android.library.utilities;

/**
 * Flags of this device's secondary login kept between runs.
 */
public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return CookieStore.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        CookieStore.putBoolean(key, value);
    }
}
