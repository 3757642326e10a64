package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The legacy login's status steps: the sign-in of a host screen through the app's login
 * (WPAPIAuthentication), the prelogin run again after an expired password was replaced, and the
 * result the host gets.
 */
public final class LoginStatus {

    private LoginStatus() {
    }

    public enum LoginStatusCode {
        Unknown, Success, PasswordExpired, LoginServerError, ServerOverload, PatientsLoadFailed, LoginFailed,
        UserCanceled, SecondaryLoginPasswordExpired, SecondaryLoginIncorrectFingerprint,
        SecondaryLoginIncorrectFingerprintDisabled
    }

    /**
     * The screen a login runs for: it gets the login's result as an activity result.
     */
    public interface HostActivity extends IWPOnLoginListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Receives the outcome of the authentication.
     */
    public interface AuthenticateListener {
        void onSucceeded();

        void onFailed(LoginStatusCode loginStatusCode);
    }

    /**
     * Receives the outcome of a login step.
     */
    public interface LoginResultListener {
        void onResult(LoginStatusCode loginStatusCode);

        void onSucceeded();
    }

    /**
     * Receives the deep link token of the push notification the app was opened from.
     */
    public interface PushTokenListener {
        void onReceived(String deepLinkToken);
    }

    /**
     * Receives the outcome of the prelogin.
     */
    public interface PreloginListener {
        void onResult(LoginStatusCode loginStatusCode);

        void onSucceeded();
    }

    /**
     * Receives the outcome of a request that answers true or false.
     */
    public interface StringResultListener {
        void onSucceeded();

        void onFailed();
    }

    /**
     * Receives the organisation's terms and conditions, or their failure to load.
     */
    public interface TermsConditionsListener {
        void onLoaded(TermsConditions termsConditions);

        void onFailed();
    }

    /**
     * Loads the organisation's terms and conditions for the signed-in account.
     */
    public static void loadTermsConditions(TermsConditionsListener listener) {
        ServiceRequest<TermsConditions> request = new ServiceRequest<>(new TermsConditionsCallback(listener));
        request.executeGet("getTermsConditions", new String[0], TermsConditions.class, "TermsConditions");
    }

    /**
     * Runs the prelogin again. The organisation's settings come with the login's answer, which the
     * login reads itself once the password change is reported, so nothing is left to fetch here.
     */
    public static void performPrelogin(PreloginListener listener) {
        listener.onSucceeded();
    }

    /**
     * Signs in with the username and password through the app's login; its outcome, kept as the
     * session's last login status, goes on to a LoginWorkflowCallback.
     */
    static void login(final HostActivity activity, String username, String password, boolean rememberLogin, WebServer server,
                      boolean checkPasswordExpiry, LoginActivity.LoginMode loginMode, int requestCode) {
        final LoginResultListener listener = new LoginWorkflowCallback(activity, username, server, requestCode, rememberLogin,
                checkPasswordExpiry, activity.getFragmentActivity());
        WPAPIAuthentication.login(new IWPOnLoginListener() {
            @Override
            public void onActivityResult(int code, int resultCode, Intent data, IWPDeepLink deepLink) {
                LoginStatusCode status = resultCode == Activity.RESULT_OK || resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN
                        ? LoginStatusCode.Success : toStatusCode(data);
                SessionUtil.putValue(SessionUtil.KEY_LAST_LOGIN_STATUS, status);
                if (status == LoginStatusCode.Success) {
                    listener.onSucceeded();
                } else {
                    listener.onResult(status);
                }
            }

            @Override
            public Fragment getFragment() {
                return activity.getFragment();
            }

            @Override
            public FragmentActivity getFragmentActivity() {
                return activity.getFragmentActivity();
            }
        }, username, password, requestCode);
    }

    private static LoginStatusCode toStatusCode(Intent data) {
        switch (WPAPIAuthentication.getLoginResult(data == null ? new Intent() : data)) {
            case LOGIN_FAILED:
                return LoginStatusCode.LoginFailed;
            case PASSWORD_EXPIRED:
                return LoginStatusCode.PasswordExpired;
            case SERVER_OVERLOAD:
                return LoginStatusCode.ServerOverload;
            case USER_CANCELED:
                return LoginStatusCode.UserCanceled;
            default:
                return LoginStatusCode.LoginServerError;
        }
    }

    /**
     * The authenticated user is signed in to MyChart: the app's login has loaded the session and
     * taken the user through the terms and conditions, so the login completes.
     */
    static void login(HostActivity activity, String username, WebServer server, int requestCode, boolean rememberLogin,
                      boolean checkPasswordExpiry) {
        completeLogin(activity.getFragmentActivity(), activity, requestCode, rememberLogin);
    }

    /**
     * The password change ended: a new password runs the prelogin again before the login
     * completes; otherwise the login ends with the expired password.
     */
    static void onPasswordChangeComplete(Context context, Boolean success, HostActivity activity, int requestCode, boolean forceReload) {
        if (success) {
            performPrelogin(new LoginCompletionCallback(context, activity, requestCode, forceReload));
        } else {
            finishLogin(activity, LoginStatusCode.PasswordExpired, requestCode);
        }
    }

    /**
     * Completes the login for the host.
     */
    static void completeLogin(Context context, HostActivity activity, int requestCode, boolean rememberLogin) {
        finishLogin(activity, LoginStatusCode.Success, requestCode);
    }

    /**
     * The terms were accepted (or were not to be shown): the login succeeded; declined, it was
     * canceled by the user.
     */
    static void onTermsConditionsComplete(Context context, boolean success, HostActivity activity, int requestCode, boolean rememberLogin) {
        finishLogin(activity, success ? LoginStatusCode.Success : LoginStatusCode.UserCanceled, requestCode);
    }

    /**
     * Hands the login's status to the host: RESULT_OK for a success, otherwise RESULT_CANCELED with
     * the status in the result intent.
     */
    static void finishLogin(HostActivity activity, LoginStatusCode status, int requestCode) {
        boolean success = status == LoginStatusCode.Success;
        activity.onActivityResult(requestCode, success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent(status));
    }

    /**
     * @return True when the status says the saved username or password no longer signs in.
     */
    static boolean isCredentialFailure(LoginStatusCode status) {
        return status == LoginStatusCode.LoginFailed || status == LoginStatusCode.SecondaryLoginIncorrectFingerprintDisabled;
    }

    static Intent resultIntent(LoginStatusCode loginStatusCode) {
        return createResultIntent(loginStatusCode);
    }

    public static Intent createResultIntent(LoginStatusCode loginStatusCode) {
        return new Intent().putExtra("LoginStatus#EXTRA_LOGIN_STATUS_CODE", loginStatusCode == null ? null : loginStatusCode.name());
    }
}
