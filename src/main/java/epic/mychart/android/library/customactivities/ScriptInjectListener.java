package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.webapp.WebAppInterface;

/**
 * Listener for injecting scripts for the cancel workflow and post-PA activity.
 */
class ScriptInjectListener implements WebAppInterface.IConditionListener {
  final JavaScriptWebViewActivity activity;

  ScriptInjectListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onConditionMet() {
    // Run the script to cancel the workflow.
    activity.runJavascript("javascript:(function(){" + activity.getCancelWorkflowScript() + "})()");
  }

  /**
   * Without a cancel workflow, the fallback is a logout request rather than a plain close.
   */
  @Override
  public void onConditionNotMet() {
    // Since this is run from a javascript thread, we need to run this on the main thread.
    activity.runOnUiThread(new PostPaRunnable(this));
  }

}
