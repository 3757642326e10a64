package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.webapp.WebAppInterface;

/**
 * Listener that clicks the visible previous step button in the webview.
 */
class PreviousStepListener implements WebAppInterface.IConditionListener {
  final JavaScriptWebViewActivity activity;

  PreviousStepListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onConditionMet() {
    // Clicks only the first visible previous step button; returning false stops the jQuery loop.
    // Script errors close the window.
    activity.runJavascript("javascript:(function(){try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}})()");
  }

  /**
   * When no previous step exists, the back chain continues with the cancel workflow check.
   */
  @Override
  public void onConditionNotMet() {
    // Otherwise check whether the workflow should be cancelled.
    activity.checkCancelWorkflow();
  }
}
