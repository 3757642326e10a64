package epic.mychart.android.library.customactivities;

import epic.mychart.android.library.webapp.WebAppInterface;

/**
 * LoadingStateListener keeps the loading flag of the activity in sync with the web app. Whenever the flag changes, the activity is notified.
 */
class LoadingStateListener implements WebAppInterface.IConditionListener {

  // The activity that owns this listener.
  final JavaScriptWebViewActivity activity;

  /**
   * Constructor.
   *
   * @param activity
   *     The owner of this listener.
   */
  LoadingStateListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }


  @Override
  public void onConditionMet() {
    // The guard makes repeated reports of the same state a no-op, so onLoadingChanged fires only
    // on a real transition.
    if (!activity.loading) {
      activity.loading = true;
      activity.onLoadingChanged();
    }
  }


  @Override
  public void onConditionNotMet() {
    // Mirrors onConditionMet: the activity is notified only when the flag actually flips back to
    // false.
    if (activity.loading) {
      activity.loading = false;
      activity.onLoadingChanged();
    }
  }
}
