package epic.mychart.android.library.utilities;

import android.content.Context;

/**
 * Passcode login of this device.
 */
public final class PasscodeUtil {

    private PasscodeUtil() {
    }

    /**
     * Forgets the passcode; the device token stays as long as biometric login uses it.
     */
    public static void turnOffPasscode(Context context) {
        SettingsReader.savePasscode(context, null);
        if (!PreferenceUtil.getBoolean("MyChart_TokenKey", false)) {
            SettingsReader.setDeviceToken(null);
            SettingsReader.setPasscodeUsername(null);
        }
    }
}
