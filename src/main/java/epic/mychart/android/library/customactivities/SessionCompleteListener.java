/*
 * Runs once a web session is set up. It stores the launch request as a pending launch, then either
 * launches it at once or first asks the web service for a redirect URL. The redirect request is
 * made only when the session can be reused and finishOnExit is set, which needs forceReload false
 * and URL requests supported. The result goes to RedirectCompleteListener and any error to
 * RedirectErrorListener; both read this object's activity and end in launchPending or a reload of
 * the web view.
 */
package epic.mychart.android.library.customactivities;

import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.webapp.WebAppFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for when a web session has been set up in order to make a web service call for a potentially new URL to redirect to.
 */
class SessionCompleteListener implements WebSessionManager.IWebSessionEventListener {
  final JavaScriptWebViewActivity activity;
  final String path;
  /**
   * Raw list; onComplete casts its items to the webapp Parameter type, so any other element type
   * fails there with a ClassCastException.
   */
  final List parameters;
  final boolean reuseSession;
  final boolean forceReload;
  final int patientIndex;
  final String title;

  SessionCompleteListener(JavaScriptWebViewActivity activity, String path, List parameters, boolean reuseSession, int patientIndex, boolean forceReload, String title) {
    this.activity = activity;
    this.path = path;
    this.parameters = parameters;
    this.reuseSession = reuseSession;
    this.patientIndex = patientIndex;
    this.forceReload = forceReload;
    this.title = title;
  }

  @Override
  public void onComplete(boolean succeeded) {

    // Remember the launch parameters so the launch can be performed later.
    activity.pendingLaunch = activity.new PendingWebLaunch(path, parameters, reuseSession, patientIndex, forceReload, title);

    activity.finishOnExit = !forceReload && WebAppFeatures.isMyChartUrlRequestSupported();

    // Either condition sends the stored pending launch straight away with no redirect request; for
    // example, forceReload true makes finishOnExit false.
    if (!activity.canReuseSession(forceReload) || !activity.finishOnExit) {
      activity.launchPending();
      return;
    }

    // Make a new web request to get the new URL.
    UserContext userContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
    PatientContext patientContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser(), SessionUtil.getPatient(patientIndex));

    // Build the parameter list.
    ArrayList<Parameter> webParams = null;
    // When parameters is null, webParams stays null rather than empty, and null is what
    // MyChartWebArgs receives; otherwise each name and value is copied into the core Parameter
    // type.
    if (parameters != null) {
      webParams = new ArrayList<>();
      for (epic.mychart.android.library.webapp.Parameter param : (List<epic.mychart.android.library.webapp.Parameter>) parameters) {
        webParams.add(new Parameter(param.getName(), param.getValue()));
      }
    }

    IWebService<GetMyChartUrlResponse> webService = WebSessionWebServiceAPI.requestMyChartUrl(new MyChartWebArgs(userContext, patientContext, path, webParams));
    // If no web service is returned, the pending launch runs directly so the web view is not left
    // waiting.
    if (webService != null) {
      webService.setCompleteListener(new RedirectCompleteListener(this))
        .setErrorListener(new RedirectErrorListener(this))
        .run();
    }
    else {
      activity.launchPending();
    }
  }
}
