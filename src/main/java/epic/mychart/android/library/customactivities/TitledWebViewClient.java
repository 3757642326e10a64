/*
 * Passes one TitledWebViewActivity's WebView events into the activity's hooks: page start and
 * finish, load and HTTP errors, SSL errors and URL overrides. Load and HTTP errors reach the
 * activity only when they come from the start URL. It also intercepts same-host document requests,
 * passing HTML through and sending other documents to a PDF viewer. It hides the keyboard on Enter
 * and releases the activity's contentConnection when a page finishes.
 */
package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;

import epic.mychart.android.library.components.ComponentActivity;

import java.io.IOException;

class TitledWebViewClient extends WebViewClient {

    final TitledWebViewActivity activity;

    TitledWebViewClient(TitledWebViewActivity activity) {
        this.activity = activity;
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // didLoadOnce is set before the intercepted connection is released.
        activity.onPageLoaded(view, url);

        // Release the connection opened while intercepting a document request
        if (activity.contentConnection != null) {
            // Closing the stream is wrapped on its own, so an IOException still lets the
            // disconnect below run.
            try {
                activity.contentConnection.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            activity.contentConnection.disconnect();
        }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap icon) {
        super.onPageStarted(view, url, icon);
        activity.onPageStarted(view, url, icon);
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback forwards every error without the base-URL filter that the newer
        // overload applies.
        activity.onLoadError(view, errorCode, description, failingUrl);
    }

    @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // Only errors for the exact start URL, ignoring case, reach the activity. Failing images
        // or scripts do not.
        if(activity.baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(activity.baseUrl)) {
            activity.onHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // There is no super call, so what happens to the SslErrorHandler depends entirely on the
        // activity's onSslError.
        activity.onSslError(view, handler, error);
    }

    @Override public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        // If the enter key is pressed, hide the keyboard and pass the KeyEvent along.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
            // After hiding the keyboard, focus moves down within the page.
            activity.webView.requestFocus(View.FOCUS_DOWN);
        }

        super.onUnhandledKeyEvent(view, event);
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only requests to baseUrl's host are probed. An HTML response is served as it is.
        if(activity.isSameHost(request)) {
            WebResourceResponse response = activity.interceptDocumentRequest(request);
            if (response != null) {
                if (activity.isHtml(response.getMimeType())) {
                    return response;
                }
                new Handler(activity.getMainLooper()).post(view::stopLoading);
                PdfFragment fragment = PdfFragment.newInstance(request.getUrl(), null, true);
                // Launched with PDF_WEB_VIEW_REQUEST_CODE, so the activity finishes when the
                // viewer returns.
                activity.startActivityForResult(ComponentActivity.makeIntent(activity.getBaseContext(), fragment), TitledWebViewActivity.PDF_WEB_VIEW_REQUEST_CODE);
                return response;
            }

        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True means the activity handled the URL elsewhere, so loading stops and the WebView does
        // not navigate.
        if (activity.shouldOverrideUrl(view, url)) {
            view.stopLoading();
            return true;
        }

        return false;
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // Same start-URL filter as onReceivedHttpError.
        if (activity.baseUrl != null && request.getUrl() != null && request.getUrl().toString().equalsIgnoreCase(activity.baseUrl)) {
            activity.onLoadError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}
