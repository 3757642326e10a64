package epic.mychart.android.library.prelogin;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient for AccountManagementWebViewActivity
 */
class LoginChromeClient extends WebChromeClient {
    final AccountManagementWebViewActivity activity;

    /**
     * Creates a new LoginChromeClient for the provided activity
     * @param activity The activity to associate with the WebChromeClient
     */
    LoginChromeClient (AccountManagementWebViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // A page closing its own window ends the whole activity rather than leaving an empty web
        // view.
        activity.hideAndFinish();
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);

        // Any title holding a three-digit number from 400 to 599 that is not part of a longer
        // digit run counts as a server error, e.g. "Error 503" or "404 Not Found", but not
        // "14045".
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
            activity.showServerErrorAndFinish();
        }
    }
}
