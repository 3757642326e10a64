/*
 * Receives the result of the prelogin that follows a successful expired-password change. It closes
 * the password screen through finishWithResult, passing the failure code, or null on success.
 */
package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.prelogin.LoginStatus;
import epic.mychart.android.library.utilities.LocaleUtil;

class PasswordPreloginCallback implements LoginStatus.PreloginListener {
    final PasswordChangeActivity activity;

    PasswordPreloginCallback(PasswordChangeActivity passwordChangeActivity) {
        this.activity = passwordChangeActivity;
    }

    @Override
    public void onResult(LoginStatus.LoginStatusCode loginStatusCode) {
        // The locale is applied to the activity's resources before the failure result is built and
        // broadcast.
        LocaleUtil.applyLocale(this.activity.getResources());
        this.activity.finishWithResult(false, loginStatusCode);
    }

    @Override
    public void onSucceeded() {
        this.activity.finishWithResult(true, null);
    }
}
