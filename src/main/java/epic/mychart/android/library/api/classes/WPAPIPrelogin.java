package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity.AccountManagementType;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Opens the organisation's account self-help pages (sign up, recover username or password)
 * before login.
 */
public final class WPAPIPrelogin {

    private WPAPIPrelogin() {
    }

    public static Intent makeSignUpIntent(Context context) {
        return makeIntent(context, AccountManagementType.SignUp);
    }

    public static Intent makeRecoverPasswordIntent(Context context) {
        return makeIntent(context, AccountManagementType.PasswordRecovery);
    }

    public static Intent makeRecoverUsernameIntent(Context context) {
        return makeIntent(context, AccountManagementType.UsernameRecovery);
    }

    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(Context context) {
        return makeIntent(context, AccountManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded);
    }

    private static Intent makeIntent(Context context, AccountManagementType type) {
        Intent intent = AccountManagementWebViewActivity.createIntent(context, WebServer.getWebServer(context), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
