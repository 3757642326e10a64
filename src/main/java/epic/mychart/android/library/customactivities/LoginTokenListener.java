/*
 * Receives the result of a login token request and either starts the web view at the returned
 * login URL or shows the error on the activity.
 */
package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.LoginTokenHelper;

/**
 * ILoginTokenListener for when a login token has returned.
 */
class LoginTokenListener implements LoginTokenHelper.ILoginTokenListener {
  final JavaScriptWebViewActivity activity;

  LoginTokenListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(String responseBody, boolean useSslSocketFactoryForAkamaiPlaintextHostnames) {
    // The second callback argument is unused; only the body is parsed, under the
    // GetMyChartLoginTokenResponse element name, and its fields pass unchanged to
    // initializeWebView.
    GetLoginTokenResponse loginTokenResponse = ResponseParser.parse(responseBody, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);

    activity.initializeWebView(loginTokenResponse.getLoginUrl(), loginTokenResponse.getAllowedHosts(), loginTokenResponse.isSsoPost(), loginTokenResponse.getUriEncodedSsoPostData(),
                               loginTokenResponse.getExtraParameters());
  }

  @Override
  public void onFailure(ErrorResult errorResult) {
    activity.showErrorResult(errorResult, true);
  }
}
