package epic.mychart.android.library.webapp;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * The login token with which a web screen opens a page of the organisation's site in the signed-in
 * user's session (see {@link WebAppHeaders#launch}).
 */
public final class LoginTokenHelper {

    private LoginTokenHelper() {
    }

    /**
     * Receives the answer to a login token request: the reply's XML (a GetMyChartLoginTokenResponse),
     * or the error.
     */
    public interface ILoginTokenListener {
        void onSuccess(String responseBody, boolean useSslSocketFactoryForAkamaiPlaintextHostnames);

        void onFailure(ErrorResult errorResult);
    }
}
