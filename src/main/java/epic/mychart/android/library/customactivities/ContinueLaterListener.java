package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.webapp.WebAppInterface;

/**
 * Listener for injecting scripts for the continue later and post-QA activity.
 */
class ContinueLaterListener implements WebAppInterface.IConditionListener {
  final JavaScriptWebViewActivity activity;

  ContinueLaterListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onConditionMet() {
    // Run the script to click the continue later button.
    activity.runJavascript("javascript:(function(){try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}})()");
  }

  @Override
  public void onConditionNotMet() {
    // Since this is run from a javascript thread, we need to run this on the main thread.
    activity.runOnUiThread(new PostQaRunnable(this));
  }

}
