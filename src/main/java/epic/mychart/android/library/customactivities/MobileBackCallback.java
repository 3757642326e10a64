package epic.mychart.android.library.customactivities;

import android.webkit.ValueCallback;

import epic.mychart.android.library.utilities.StringUtil;

/**
 * Callback that is called when the javascript for checking if the web workflow registered a mobile back function is evaluated.
 */
class MobileBackCallback implements ValueCallback<String> {
  final MobileBackCheckRunnable owner;

  MobileBackCallback(MobileBackCheckRunnable owner) {
    this.owner = owner;
  }

  public void onReceiveValue(String response) {
    // evaluateJavascript returns a JSON-encoded value, so a returned string true arrives with
    // quotes; null and empty mean no listener.
    if (!StringUtil.isNullOrEmpty(response) && response.equals("\"true\"")) {
      // Trigger the mobile back event.
      owner.activity.runJavascript("javascript:(function(){$afe.jq(window).trigger(\"mobile_back\");})()");
    }
    else {
      // Go back in the web view and alert the workflow.
      owner.activity.goBackOrCancel();
    }

  }
}
