package epic.mychart.android.library.utilities;

import android.content.Context;

import java.util.UUID;

/**
 * The settings this device keeps for its secondary login (the account it belongs to, its device
 * token and passcode), the identifier of this installation and other stored settings.
 */
public final class SettingsReader {

    private static final String KEY_DEVICE_ID = "SettingsReader#DeviceId";
    private static final String KEY_DEVICE_TOKEN = "SettingsReader#DeviceToken";
    private static final String KEY_PASSCODE = "SettingsReader#Passcode";
    private static final String KEY_PASSCODE_USERNAME = "SettingsReader#PasscodeUsername";

    private SettingsReader() {
    }

    /**
     * @return The identifier of this installation; made once and kept from then on.
     */
    public static synchronized String getDeviceId() {
        String deviceId = CookieStore.getString(KEY_DEVICE_ID);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            CookieStore.putString(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static String getDeviceToken() {
        return CookieStore.getString(KEY_DEVICE_TOKEN);
    }

    public static void setDeviceToken(String deviceToken) {
        putOrRemove(KEY_DEVICE_TOKEN, deviceToken);
    }

    public static String getPasscode() {
        return CookieStore.getString(KEY_PASSCODE);
    }

    public static void savePasscode(Context context, String passcode) {
        putOrRemove(KEY_PASSCODE, passcode);
    }

    public static String getPasscodeUsername() {
        return CookieStore.getString(KEY_PASSCODE_USERNAME);
    }

    public static void setPasscodeUsername(String username) {
        putOrRemove(KEY_PASSCODE_USERNAME, username);
    }

    /**
     * @return The username saved at login for the organisation, or an empty string.
     */
    public static String getSavedUsername(String organizationId) {
        return CookieStore.getString("Preference_UserName" + organizationId, "");
    }

    /**
     * @param isEncrypted Whether the value was stored encrypted; values are kept in the app's
     *                    private storage, so both are read the same way.
     * @return The stored value of the setting, or null when it was never set.
     */
    public static String getSetting(String key, boolean isEncrypted) {
        return CookieStore.getString(key);
    }

    private static void putOrRemove(String key, String value) {
        if (value == null) {
            CookieStore.remove(key);
        } else {
            CookieStore.putString(key, value);
        }
    }
}
