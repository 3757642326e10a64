/*
 * Bridges the fingerprint dialog's outcomes back into the login flow of a host activity. A matched
 * fingerprint loads the password saved under passwordKey and starts a FINGERPRINT-mode login with
 * it. Every other outcome goes to the host as a RESULT_CANCELED activity result for the same
 * requestCode, and the LoginStatusCode inside that result tells the cases apart.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.utilities.DeviceSettingsUtil;

/**
 * Handles the results of a fingerprint login.
 */
final class FingerprintListenerAdapter implements FingerprintLoginDialogFragment.FingerprintListener
{
    final LoginStatus.HostActivity activity;
    final String username;
    final String passwordKey;
    final WebServer server;
    final int requestCode;
    final Context context;

    FingerprintListenerAdapter(LoginStatus.HostActivity activity, String username, String passwordKey, WebServer server, int requestCode, Context context)
    {
        this.activity = activity;
        this.username = username;
        this.passwordKey = passwordKey;
        this.server = server;
        this.requestCode = requestCode;
        this.context = context;
    }

    @Override
    public void onAuthenticated()
    {
       // The stored password is read only after the fingerprint has matched, never before.
       String pwd = DeviceSettingsUtil.getSavedPassword(passwordKey);
       LoginStatus.login(activity, username, pwd, false, server, true, LoginActivity.LoginMode.FINGERPRINT, requestCode);
    }

    @Override
    public void onUserCancelled()
    {
       Intent result = LoginStatus.resultIntent(LoginStatus.LoginStatusCode.UserCanceled);
       activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, result);
    }

    @Override
    public void onIncorrectFingerprint()
    {
       Intent result = LoginStatus.resultIntent(LoginStatus.LoginStatusCode.SecondaryLoginIncorrectFingerprint);
       activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, result);
    }

    @Override
    public void onDismissed(boolean success)
    {
       // The success flag is ignored: every dismissal clears the saved password before it reports
       // that fingerprint login is disabled.
       DeviceSettingsUtil.clearSavedPassword(context, passwordKey);
       Intent result = LoginStatus.resultIntent(LoginStatus.LoginStatusCode.SecondaryLoginIncorrectFingerprintDisabled );
       activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, result );
    }
}
