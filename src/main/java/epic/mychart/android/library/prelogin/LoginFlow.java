package epic.mychart.android.library.prelogin;

import android.content.Intent;

import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * The steps of the login that the pre-login screens finish: accepting the organisation's terms and
 * conditions for the signed-in account.
 */
final class LoginFlow {

    private LoginFlow() {
    }

    /**
     * How a step of the login ended.
     */
    enum LoginResult {
        Success, Failed, UserCanceled
    }

    interface CompleteTermsCallback {
        void onComplete(LoginResult loginResult);
    }

    /**
     * Tells the server the user accepted the terms (as the disclaimer of a first proxy access when
     * isInitialProxy is set); the callback gets Success when the server recorded it.
     */
    static void completeTerms(boolean isInitialProxy, final CompleteTermsCallback callback) {
        String body = "<AcceptTermsConditionsRequest><IsInitialProxy>" + isInitialProxy
                + "</IsInitialProxy></AcceptTermsConditionsRequest>";
        ServiceRequest<String> request = new ServiceRequest<>(new SuccessStringCallback(new LoginStatus.StringResultListener() {
            @Override
            public void onSucceeded() {
                callback.onComplete(LoginResult.Success);
            }

            @Override
            public void onFailed() {
                callback.onComplete(LoginResult.Failed);
            }
        }));
        request.send("acceptTermsConditions", body);
    }

    /**
     * The result intent of a step that did not finish, naming how it ended.
     */
    static Intent createResultIntent(LoginResult loginResult) {
        return new Intent().putExtra("LoginFlow#EXTRA_LOGIN_RESULT", loginResult == null ? null : loginResult.name());
    }
}
