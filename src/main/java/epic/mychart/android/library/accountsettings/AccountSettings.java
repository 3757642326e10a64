package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferenceUtil;
import epic.mychart.android.library.utilities.SettingsReader;

/**
 * Secondary login (passcode and biometric) settings of this device, and registering the device
 * with the server for them.
 */
public class AccountSettings {
    /**
     * True when the stored device token is kept for biometric login; a passcode setup stores it
     * with this flag off.
     */
    private static final String BIOMETRIC_TOKEN_KEY = "MyChart_TokenKey";

    public AccountSettings() {
    }

    /**
     * Receives the server's answer to an add-device request.
     */
    public interface DeviceCallback {
        void onSuccess(String data);

        void onFailure(ServiceError info);
    }

    /**
     * A passcode is set up when a passcode, the user it belongs to and a device token are stored.
     */
    public static boolean isPasscodeEnabled(@Nullable WebServer server) {
        return server != null
                && hasStoredDeviceToken()
                && !StringUtils.isNullOrWhiteSpace(SettingsReader.getPasscode());
    }

    /**
     * Biometric login is set up when the device token is stored for it and the device can still
     * authenticate its user with biometrics.
     */
    public static boolean isBiometricEnabled(@NonNull Context context, @Nullable WebServer server) {
        if (server == null || !hasStoredDeviceToken() || !PreferenceUtil.getBoolean(BIOMETRIC_TOKEN_KEY, false)) {
            return false;
        }
        BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
        return biometricManager != null
                && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Registers this device for secondary login of the given account; the callback gets the raw
     * AddDeviceResponse or the service error.
     */
    public static void addDevice(String username, String password, String deviceId, @NonNull final DeviceCallback callback) {
        AddDeviceService.addDevice(username, password, deviceId, new AddDeviceService.AddDeviceListener() {
            @Override
            public void onSuccess(String responseString) {
                callback.onSuccess(responseString);
            }

            @Override
            public void onError(ErrorResult errorResult) {
                callback.onFailure(errorResult);
            }
        });
    }

    private static boolean hasStoredDeviceToken() {
        return !StringUtils.isNullOrWhiteSpace(SettingsReader.getPasscodeUsername())
                && !StringUtils.isNullOrWhiteSpace(SettingsReader.getDeviceToken());
    }
}
