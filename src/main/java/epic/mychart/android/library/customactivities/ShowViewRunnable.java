package epic.mychart.android.library.customactivities;

import android.view.View;

/**
 * Runnable that runs on the UI thread after the delayed show task has executed. This allows for fading out the webview and showing the progress bar.
 */
class ShowViewRunnable implements Runnable {
  final DelayedShowTask task;

  ShowViewRunnable(DelayedShowTask task) {
    this.task = task;
  }

  /**
   * Show the loading progress after a delay.
   */
  @Override
  public void run() {
    // Runs on the UI thread because it changes view state; the web view is faded before the second
    // loading container is shown.
    task.activity.updateWebViewAlpha(false);
    task.activity.loadingContainer.setVisibility(View.VISIBLE);
  }

}
