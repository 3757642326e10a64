package epic.mychart.android.library.customactivities;

/**
 * Runnable that runs on the UI thread after the delayed check task has executed.
 */
class DelayedCheckRunnable implements Runnable {
  final DelayedCheckTask owner;

  DelayedCheckRunnable(DelayedCheckTask owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Runs on the UI thread; the check itself is a static method that takes the activity.
    JavaScriptWebViewActivity.runDelayedCheck(owner.activity);
  }
}
