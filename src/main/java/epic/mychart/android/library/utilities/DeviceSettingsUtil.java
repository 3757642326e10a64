package epic.mychart.android.library.utilities;

import android.content.Context;

import epic.mychart.android.library.accountsettings.Device;

/**
 * What this device keeps for its users between runs: the credentials of its secondary login
 * (passcode, fingerprint; kept by SettingsReader), saved usernames and passwords per organisation,
 * and per-account preferences, in the application's private preferences (CookieStore).
 */
public final class DeviceSettingsUtil {

    private static final String KEY_DEFAULT_PERSON = "DeviceSettingsUtil#DefaultPersonWprId#";
    private static final String KEY_PREVENT_SECONDARY_LOGIN_ALERT = "DeviceSettingsUtil#PreventSecondaryLoginAlert#";
    private static final String KEY_ACCOUNT_PREFERENCE = "DeviceSettingsUtil#AccountPreference#";
    private static final String KEY_SAVED_PASSWORD = "Preference_Password";
    private static final String KEY_STORED_CREDENTIAL = "DeviceSettingsUtil#StoredCredential#";
    private static final String KEY_FINGERPRINT = "MyChart_TokenKey";

    private static final DeviceSettingsUtil sInstance = new DeviceSettingsUtil();
    private static Device sDevice;

    private DeviceSettingsUtil() {
    }

    public static DeviceSettingsUtil getInstance() {
        return sInstance;
    }

    /**
     * @return This device's record with the organisation (its notification setting), made on first
     * use.
     */
    public static synchronized Device getDevice() {
        if (sDevice == null) {
            sDevice = new Device(getDeviceId(), android.os.Build.MODEL, Device.Status.OFF, Device.PushStatus.OFF);
        }
        return sDevice;
    }

    public Device.Status getNotificationStatus() {
        return getDevice().getStatus();
    }

    public static String getDeviceId() {
        return SettingsReader.getDeviceId();
    }

    /**
     * The account the stored device token and passcode belong to; the token's secondary login signs
     * in as this account.
     */
    public static void saveAccountId(String accountId) {
        SettingsReader.setPasscodeUsername(accountId);
    }

    public static void saveToken(String token) {
        SettingsReader.setDeviceToken(token);
    }

    public static void savePasscode(Context context, String passcode) {
        SettingsReader.savePasscode(context, passcode);
    }

    public static String getPasscode() {
        return SettingsReader.getPasscode();
    }

    /**
     * @return The account the passcode was set up for, or null when no device token is stored.
     */
    public static String getPasscodeEnabledAccount() {
        return StringUtil.isEmpty(SettingsReader.getDeviceToken()) ? null : SettingsReader.getPasscodeUsername();
    }

    /**
     * @return The account whose secondary login credentials this device stores.
     */
    public static String getUserAccount() {
        return SettingsReader.getPasscodeUsername();
    }

    /**
     * @return True when the stored device token is kept for fingerprint login.
     */
    public static boolean isFingerprintEnabled() {
        return PreferenceUtil.getBoolean(KEY_FINGERPRINT, false);
    }

    public static void clearSavedUsername(Context context, String organizationId) {
        CookieStore.remove("Preference_UserName" + organizationId);
    }

    public static String getSavedPassword(String key) {
        return CookieStore.getString(KEY_SAVED_PASSWORD + key);
    }

    public static void clearSavedPassword(Context context, String key) {
        CookieStore.remove(KEY_SAVED_PASSWORD + key);
    }

    public static String getStoredCredential(String serverId) {
        return CookieStore.getString(KEY_STORED_CREDENTIAL + serverId);
    }

    public static void removeStoredCredentials(Context context, String serverId) {
        CookieStore.remove(KEY_STORED_CREDENTIAL + serverId);
        clearSavedPassword(context, serverId);
    }

    public static void setDefaultPersonWprId(String person, String id) {
        putOrRemove(KEY_DEFAULT_PERSON + person, id);
    }

    public static String getDefaultPersonWprId(String person) {
        return CookieStore.getString(KEY_DEFAULT_PERSON + person);
    }

    /**
     * The user asked not to be offered secondary login again after signing in.
     */
    public static void setPreventSecondaryLoginAlert(String userId) {
        CookieStore.putBoolean(KEY_PREVENT_SECONDARY_LOGIN_ALERT + userId, true);
    }

    public static void setAccountPreference(String accountId, String preference) {
        putOrRemove(KEY_ACCOUNT_PREFERENCE + accountId, preference);
    }

    private static void putOrRemove(String key, String value) {
        if (value == null) {
            CookieStore.remove(key);
        } else {
            CookieStore.putString(key, value);
        }
    }
}
