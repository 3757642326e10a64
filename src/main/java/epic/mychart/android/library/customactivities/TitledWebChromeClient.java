/*
 * Forwards WebView browser events to its TitledWebViewActivity. Closing the window finishes the
 * activity, while geolocation prompts, progress and file choosing are handed to activity methods.
 * Received icons and titles update the action bar logo and the activity title.
 */
package epic.mychart.android.library.customactivities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import epic.mychart.android.library.utilities.StringUtil;

/**
 * WebChromeClient that forwards WebView events to the TitledWebViewActivity.
 */
class TitledWebChromeClient extends WebChromeClient
{
    final TitledWebViewActivity activity;

    //Constructors
    TitledWebChromeClient(TitledWebViewActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onCloseWindow(final WebView window) {
        super.onCloseWindow(window);

        // Finishes the hosting activity when the page closes its window, for example through
        // script calling window.close.
        activity.finish();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        activity.requestLocationPermission(this.activity, origin, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.onProgressUpdate(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);

        ActionBar titleBar = activity.actionBar;

        if(titleBar != null)
        {
            Resources resources = activity.getResources();
            // The logo is skipped when the activity has no action bar.
            titleBar.setLogo(new BitmapDrawable(resources, icon));
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String newtitle) {
        // The pattern matches a three-digit 4xx or 5xx code that does not touch other digits: "404
        // Not Found" and "Error 503" match, but "14045" does not. Otherwise the page title is used
        // only when the activity has no title of its own.
        super.onReceivedTitle(view, newtitle);

        //Below API 23, a title holding an HTTP 4xx/5xx status or "Service Unavailable" is treated as a server error.
        if(Build.VERSION.SDK_INT < 23 &&
           (newtitle.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || newtitle.equalsIgnoreCase("Service Unavailable")))
            activity.showServerError();
        else if (StringUtil.isNullOrEmpty(this.activity.title))
            activity.setTitle(newtitle);
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {

        // Returning the activity's answer tells the WebView whether it will invoke
        // filePathCallback; the accept types are passed on as given.
        return activity.startFileChooser(filePathCallback, fileChooserParams.getAcceptTypes());
    }
}
