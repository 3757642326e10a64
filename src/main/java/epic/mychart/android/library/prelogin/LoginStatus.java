package epic.mychart.android.library.prelogin;

import android.content.Intent;

import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * The legacy login's status steps, as the password-change screen reaches them: the prelogin run
 * again after an expired password was replaced, and the result intent of a failed workflow.
 */
public final class LoginStatus {

    private LoginStatus() {
    }

    public enum LoginStatusCode {
        Unknown, Success, PasswordExpired, LoginServerError, ServerOverload, PatientsLoadFailed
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

    public static Intent createResultIntent(LoginStatusCode loginStatusCode) {
        return new Intent().putExtra("LoginStatus#EXTRA_LOGIN_STATUS_CODE", loginStatusCode == null ? null : loginStatusCode.name());
    }
}
