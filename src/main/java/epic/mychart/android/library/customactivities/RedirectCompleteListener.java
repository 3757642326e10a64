package epic.mychart.android.library.customactivities;

import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Arrays;

/**
 * Listener for when the web service to retrieve a new redirect url completes in order to redirect the webview to the new url.
 */
class RedirectCompleteListener implements OnWebServiceCompleteListener<GetMyChartUrlResponse> {
  final SessionCompleteListener owner;

  RedirectCompleteListener(SessionCompleteListener owner) {
    this.owner = owner;
  }

  @Override
  public void onWebServiceComplete(GetMyChartUrlResponse result) {
    // A null or blank redirect means there is nothing to redirect to, and the stored pending
    // launch is used instead.
    if (StringUtils.isNullOrWhiteSpace(result.getRedirectURL())) {
      // No redirect url was returned - launch the pending workflow.
      owner.activity.launchPending();
    }
    else {
      // Redirect to the new URL.
      owner.activity.pendingRetry = true;
      // pendingRetry is set before initializeWebView so the flag is already in place when loading
      // begins; no SSO post data or extra parameters are sent.
      owner.activity.initializeWebView(result.getRedirectURL(), Arrays.asList(result.getAllowedHosts()), false, "", null);
    }
  }
}
