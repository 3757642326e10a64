package epic.mychart.android.library.customactivities;

/**
 * Runnable for evaluating the javascript used to determine if there's a mobile back function set up.
 */
class MobileBackCheckRunnable implements Runnable {
  final JavaScriptWebViewActivity activity;

  MobileBackCheckRunnable(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Add a check to see if the mobile_back listener is registered in the current webviews window.
    activity.webView.evaluateJavascript("(function(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return \"true\"}})();", new MobileBackCallback(this));
  }
}
