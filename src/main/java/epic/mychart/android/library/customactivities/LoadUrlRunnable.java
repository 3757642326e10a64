package epic.mychart.android.library.customactivities;

/**
 * Runnable to set the URL for the webView.
 */
class LoadUrlRunnable implements Runnable {

  // The activity that owns this runnable.
  final JavaScriptWebViewActivity activity;

  // The url to load.
  final String url;

  /**
   * Constructor.
   *
   * @param activity
   *     The owner of this runnable.
   * @param url
   *     The url to load into the web view.
   */
  LoadUrlRunnable(JavaScriptWebViewActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override
  public void run() {
    // Must run on the UI thread, since WebView methods may only be called from the thread that
    // created the view.
    activity.webView.loadUrl(url);

    // Set pressed once to false.
    activity.backPressedOnce.set(false);
  }
}
