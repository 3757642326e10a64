package com.brivitra.patientengagement.core.webview

import android.webkit.WebView

/**
 * Crashes a web view's renderer on request, so the screens' handling of a lost renderer can be
 * tried: a page navigates to chrome://crash, which the screens hand here instead of loading.
 */
object WebViewCrasher {
    private const val CRASH_URL = "chrome://crash"

    @JvmStatic
    fun shouldCrashWebView(url: String?): Boolean = url.equals(CRASH_URL, ignoreCase = true)

    @JvmStatic
    fun crashWebView(webView: WebView) {
        webView.loadUrl(CRASH_URL)
    }
}
