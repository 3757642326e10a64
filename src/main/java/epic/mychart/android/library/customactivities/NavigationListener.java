/*
 * Handles web app navigation: a close request finishes the activity, and a navigate request runs a
 * URL rebuilt on the base URL's host.
 */
package epic.mychart.android.library.customactivities;

import android.net.Uri;

import epic.mychart.android.library.webapp.WebAppInterface;

/**
 * INavigationListener for when the user needs to navigate back through the webview.
 */
class NavigationListener implements WebAppInterface.INavigationListener {
  final JavaScriptWebViewActivity activity;

  NavigationListener(JavaScriptWebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClose() {

    activity.finish();
  }

  @Override
  public void onNavigate(String url) {
    Uri uri = Uri.parse(activity.baseUrl);
    url = uri.getScheme() + "://" + uri.getHost() + url;

    activity.runJavascript(url);
  }
}
