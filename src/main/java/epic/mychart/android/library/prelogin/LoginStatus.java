package epic.mychart.android.library.prelogin;

import android.content.Intent;

/**
 * The legacy login's status steps, as the password-change screen reaches them: the prelogin run
 * again after an expired password was replaced, and the result intent of a failed workflow.
 */
public final class LoginStatus {

    private LoginStatus() {
    }

    public enum LoginStatusCode {
        Unknown, Success, PasswordExpired, LoginServerError, ServerOverload
    }

    /**
     * Receives the outcome of the prelogin.
     */
    public interface PreloginListener {
        void onPreloginFailed(LoginStatusCode loginStatusCode);

        void onSucceeded();
    }

    /**
     * Runs the prelogin again. The organisation's settings come with the login's answer, which the
     * login reads itself once the password change is reported, so nothing is left to fetch here.
     */
    public static void performPrelogin(PreloginListener listener) {
        listener.onSucceeded();
    }

    public static Intent createResultIntent(LoginStatusCode loginStatusCode) {
        return new Intent().putExtra("LoginStatus#EXTRA_LOGIN_STATUS_CODE", loginStatusCode == null ? null : loginStatusCode.name());
    }
}
