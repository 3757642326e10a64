package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;

/**
 * A {@link FingerprintLoginDialogFragment.FingerprintListener} which forwards authentication events to certain methods
 * in {@link LoginActivity}.
 */
class FingerprintLoginListener implements FingerprintLoginDialogFragment.FingerprintListener {
    final LoginPageState owner;
    final WebServer server;
    final LoginPageState.LoginViewHolder serverItem;

    FingerprintLoginListener(final LoginPageState owner, final WebServer server, final LoginPageState.LoginViewHolder serverItem) {
        this.owner = owner;
        this.server = server;
        this.serverItem = serverItem;
    }

    @Override
    public void onAuthenticated() {
        // Uses the credential stored for this server's id and passes the owner and row so the
        // login can update that row.
        owner.activity.performLogin(server, serverItem.loginId, LoginActivity.LoginMode.FINGERPRINT, DeviceSettingsUtil.getStoredCredential(server.getIdentifier()), owner, serverItem);
    }

    @Override
    public void onUserCancelled() {
        owner.activity.setFingerprintDialog(null);
    }

    @Override
    public void onIncorrectFingerprint() {
        // An incorrect fingerprint sets the lock flag, so a later dismissal that the user did not
        // cancel shows the lockout message and keeps the stored credentials.
        owner.locked = true;
    }

    @Override
    public void onDismissed(final boolean userCanceled) {
        final String dialogMessage;
        // Only a lockout that the user did not cancel keeps the stored credentials; every other
        // dismissal removes them.
        if (owner.locked && !userCanceled) {
            dialogMessage = owner.activity.getString(R.string.wp_fingerprint_login_error_locked_message);
        } else {
            dialogMessage = owner.activity.getString(R.string.wp_login_alert_fingerprint_changed_error);

            // Remove stored credentials for this WebServer.
            DeviceSettingsUtil.removeStoredCredentials(owner.activity, server.getIdentifier());

            // The form is reset and the login page reloaded so the user can sign in again without
            // the fingerprint.
            owner.resetLoginForm(serverItem, server);
            serverItem.webView.loadUrl(server.getLoginUrl(owner.activity));
        }

        DialogHelper.showAlert(owner.activity, null, dialogMessage);
    }
}
