package epic.mychart.android.library.customactivities;

import java.util.TimerTask;

/**
 * Timer task that executes when the delay timer completes fully. Creates a {@link DelayedCheckRunnable} to update the UI thread.
 */
class DelayedCheckTask extends TimerTask {
  final JavaScriptWebViewActivity activity;

  DelayedCheckTask(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Timer threads cannot touch views, so the check is posted to the UI thread.
    activity.runOnUiThread(new DelayedCheckRunnable(this));
  }
}
