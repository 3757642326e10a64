package epic.mychart.android.library.customactivities;

import java.util.TimerTask;

/**
 * Timer task that executes when the loading content delay timer completes fully. Creates a {@link ShowViewRunnable} to update the UI thread.
 */
class DelayedShowTask extends TimerTask {
  final JavaScriptWebViewActivity activity;

  DelayedShowTask(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  public void run() {
    // Timer tasks run on a background timer thread, so the view update is posted to the UI thread
    // instead of being done here.
    activity.runOnUiThread(new ShowViewRunnable(this));
  }

}
