package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.concurrent.Executor;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettings;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.utilities.PasscodeUtil;
import epic.mychart.android.library.utilities.SettingsReader;

/**
 * Reads the credentials stored for a secondary login (biometric or passcode) before a device token
 * login starts. When no credentials can be given, the listener gets RESULT_CANCELED with the login
 * result code under the key that WPAPIAuthentication.getLoginResult reads.
 */
public final class PreloginLogin {
    /**
     * After this many wrong passcodes in a row the stored passcode is turned off.
     */
    static final int MAX_PASSCODE_ATTEMPTS = 5;

    private static final String PREFS_NAME = "epic.mychart.android.library.prelogin.PreloginLogin";
    private static final String FAILED_PASSCODE_ATTEMPTS_KEY = "FailedPasscodeAttempts";
    private static final String KEY_LOGIN_RESULT = "epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT";

    private PreloginLogin() {
    }

    /**
     * The username and device token that a device token login sends.
     */
    public static final class LoginCredentials {
        private final String username;
        private final String deviceToken;

        LoginCredentials(String username, String deviceToken) {
            this.username = username;
            this.deviceToken = deviceToken;
        }

        public String getUsername() {
            return username;
        }

        public String getDeviceToken() {
            return deviceToken;
        }
    }

    /**
     * Receives the credentials once the biometric prompt has been answered; null when none can be
     * given.
     */
    public interface CredentialsCallback {
        void onCredentialsRetrieved(@Nullable LoginCredentials loginCredentials);
    }

    /**
     * Shows the system biometric prompt and, when the user is recognised, hands over the stored
     * credentials.
     */
    public static void retrieveBiometricCredentials(@NonNull final IWPOnLoginListener listener, final int requestCode,
                                                    @NonNull final CredentialsCallback callback) {
        final Activity activity = getActivity(listener);
        if (activity == null || !AccountSettings.isBiometricEnabled(activity, WebServer.getWebServer(activity))) {
            fail(listener, requestCode, LoginResultCode.GENERIC_ERROR, -1);
            callback.onCredentialsRetrieved(null);
            return;
        }

        final LoginCredentials storedCredentials = getStoredCredentials();
        if (storedCredentials == null) {
            fail(listener, requestCode, LoginResultCode.GENERIC_ERROR, -1);
            callback.onCredentialsRetrieved(null);
            return;
        }

        final Executor executor = ContextCompat.getMainExecutor(activity);
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.wp_login_biometric_prompt_title))
                .setNegativeButton(activity.getString(R.string.wp_login_biometric_prompt_cancel), executor,
                        (dialog, which) -> {
                            fail(listener, requestCode, LoginResultCode.USER_CANCELED, -1);
                            callback.onCredentialsRetrieved(null);
                        })
                .build();

        prompt.authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onCredentialsRetrieved(storedCredentials);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Covers cancelling by back press and a lock-out after too many failed tries; a
                // single unrecognised try only lets the prompt ask again.
                LoginResultCode code = errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        ? LoginResultCode.USER_CANCELED : LoginResultCode.GENERIC_ERROR;
                fail(listener, requestCode, code, -1);
                callback.onCredentialsRetrieved(null);
            }
        });
    }

    /**
     * Checks the passcode against the stored one. A wrong passcode reports the remaining attempts
     * to the listener and returns null; the last allowed failure turns the passcode off.
     */
    @Nullable
    public static LoginCredentials retrievePasscodeCredentials(@NonNull final IWPOnLoginListener listener,
                                                               final String passcode, final int requestCode) {
        final Activity activity = getActivity(listener);
        if (activity == null || !AccountSettings.isPasscodeEnabled(WebServer.getWebServer(activity))) {
            fail(listener, requestCode, LoginResultCode.GENERIC_ERROR, -1);
            return null;
        }

        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String storedPasscode = SettingsReader.getPasscode();
        if (StringUtils.isNullOrWhiteSpace(passcode) || !passcode.equals(storedPasscode)) {
            int failedAttempts = prefs.getInt(FAILED_PASSCODE_ATTEMPTS_KEY, 0) + 1;
            int remainingAttempts = Math.max(MAX_PASSCODE_ATTEMPTS - failedAttempts, 0);
            if (remainingAttempts == 0) {
                PasscodeUtil.turnOffPasscode(activity);
                prefs.edit().remove(FAILED_PASSCODE_ATTEMPTS_KEY).apply();
            } else {
                prefs.edit().putInt(FAILED_PASSCODE_ATTEMPTS_KEY, failedAttempts).apply();
            }
            fail(listener, requestCode, LoginResultCode.LOGIN_FAILED, remainingAttempts);
            return null;
        }

        prefs.edit().remove(FAILED_PASSCODE_ATTEMPTS_KEY).apply();
        LoginCredentials credentials = getStoredCredentials();
        if (credentials == null) {
            fail(listener, requestCode, LoginResultCode.GENERIC_ERROR, -1);
        }
        return credentials;
    }

    @Nullable
    private static LoginCredentials getStoredCredentials() {
        String username = SettingsReader.getPasscodeUsername();
        String deviceToken = SettingsReader.getDeviceToken();
        if (StringUtils.isNullOrWhiteSpace(username) || StringUtils.isNullOrWhiteSpace(deviceToken)) {
            return null;
        }
        return new LoginCredentials(username, deviceToken);
    }

    @Nullable
    private static Activity getActivity(@NonNull IWPOnLoginListener listener) {
        if (listener.getFragmentActivity() != null) {
            return listener.getFragmentActivity();
        }
        Fragment fragment = listener.getFragment();
        return fragment != null ? fragment.getActivity() : null;
    }

    /**
     * Ends the login before it starts. remainingAttempts is only sent when it is not negative.
     */
    private static void fail(@NonNull IWPOnLoginListener listener, int requestCode, @NonNull LoginResultCode code,
                             int remainingAttempts) {
        Intent data = new Intent();
        data.putExtra(KEY_LOGIN_RESULT, code.getValue());
        if (remainingAttempts >= 0) {
            data.putExtra(WPAPIAuthentication.REMAINING_PASSCODE_ATTEMPTS_KEY, remainingAttempts);
        }
        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, data, null);
    }
}
