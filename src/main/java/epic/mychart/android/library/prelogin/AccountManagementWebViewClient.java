/*
 * Drives the account-management WebView's loading overlay and its error handling, and leaves URL
 * decisions to the activity. Each page start or navigation is passed to activity.handleUri first.
 * Only when that returns true are the overlay and loading container shown, and onPageFinished
 * hides both again. Main-frame load errors, and every error reported through the older error
 * callback, end with showServerErrorAndFinish.
 */
package epic.mychart.android.library.prelogin;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for AccountManagementWebViewActivity
 */
class AccountManagementWebViewClient extends WebViewClient {
    final AccountManagementWebViewActivity activity;
    /**
     * Creates a new AccountManagementWebViewClient for the passed activity
     * @param activity The Activity for the AccountManagementWebViewClient
     */
    AccountManagementWebViewClient(AccountManagementWebViewActivity activity) { this.activity = activity; }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        activity.overlayView.setVisibility(View.GONE);
        activity.loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        Uri uri = Uri.parse(url);
        if (activity.handleUri(uri)) {
            super.onPageStarted(webView, url, icon);
            activity.overlayView.setVisibility(View.VISIBLE);
            activity.loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.showServerErrorAndFinish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        if (activity.handleUri(uri)) {
            activity.overlayView.setVisibility(View.VISIBLE);
            activity.loadingContainer.setVisibility(View.VISIBLE);
            // Returning false lets the WebView load the URL itself; returning true below cancels
            // this navigation in the WebView.
            return false;
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures such as images or scripts are ignored, so only a failed page load
        // closes the activity.
        if (request.isForMainFrame()) {
            activity.showServerErrorAndFinish();
        }
    }
}
