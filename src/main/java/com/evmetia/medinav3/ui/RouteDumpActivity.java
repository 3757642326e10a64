package com.evmetia.medinav3.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.medinav3.R;

/**
 * Shows a route dump passed as an HTML string in the "data" extra.
 */
public class RouteDumpActivity extends AppCompatActivity {

    private static final String TAG = RouteDumpActivity.class.getSimpleName();

    private String data = "";

    /**
     * Called when the activity is starting. Inflates the layout and reads
     * the HTML data passed in the intent extras.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}. Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_dump);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.data = extras.getString("data", "");
        }
    }

    /**
     * Called when the activity will start interacting with the user;
     * loads the data into the web view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // data starts as "" and getString returns "" when the extra is missing, so this check
        // never fails.
        if (data != null) {
            loadWebPage(data);
        }
    }

    /**
     * Load the HTML data into the web view.
     */
    private void loadWebPage(String data) {
        // start loading the web page in the WebView
        WebView webView = (WebView) findViewById(R.id.webPage);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Notify the host application that a page has started loading.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted URL = " + url);
                super.onPageStarted(view, url, favicon);
            }

            /**
             * Notify the host application that a page has finished loading.
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished URL = " + url);
                super.onPageFinished(view, url);
            }
        });
        // JavaScript stays off, so the dump is rendered as static HTML.
        webView.getSettings().setJavaScriptEnabled(false);
        // A null base URL loads the content as data with no origin.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }
}
