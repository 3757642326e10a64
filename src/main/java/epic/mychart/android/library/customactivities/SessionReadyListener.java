/*
 * Once the web session is ready, moves focus to the activity's web view; the succeeded flag is
 * ignored, so this happens on failure too.
 */
package epic.mychart.android.library.customactivities;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/**
 * Listener for when the web session is ready.
 */
class SessionReadyListener implements WebSessionManager.IWebSessionEventListener {
  final JavaScriptWebViewActivity activity;

  SessionReadyListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onComplete(boolean succeeded) {
    activity.focusWebView();
  }
}
