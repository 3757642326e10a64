package epic.mychart.android.library.customactivities;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Listener for when an error occurred with the launch web service so that the webview is not blocked on.
 */
class RedirectErrorListener implements OnWebServiceErrorListener {
  final SessionCompleteListener owner;

  RedirectErrorListener(SessionCompleteListener owner) {
    this.owner = owner;
  }

  @Override
  public void onWebServiceError(WebServiceFailedException e) {
    // On failure the pending launch still proceeds, so the web view is never left waiting on the
    // redirect call.
    owner.activity.launchPending();
  }
}
