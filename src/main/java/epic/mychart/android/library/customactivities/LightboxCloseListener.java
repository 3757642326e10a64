package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.webapp.WebAppInterface;

/**
 * Listener that closes the visible lightboxes in the webview.
 */
class LightboxCloseListener implements WebAppInterface.IConditionListener {
  final JavaScriptWebViewActivity activity;

  LightboxCloseListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onConditionMet() {
    // Run a script to close the lightboxes.
    activity.runJavascript("javascript:(function(){try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}})()");
  }

  /**
   * When no lightbox is open, the back chain falls through to the previous step check.
   */
  @Override
  public void onConditionNotMet() {
    // Otherwise check for a previous step.
    activity.checkPreviousStep();
  }
}
