/*
 * Base WebViewClient that either rethrows or quietly recovers when the render process disappears,
 * and answers favicon requests with an empty body instead of loading them.
 */
package com.brivitra.patientengagement.core.webview

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream

open class CoreWebViewClient : WebViewClient() {
    /**
     * Soft fail when the render process was killed by the system; a genuine render process crash is still rethrown
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // A null detail is treated the same as a real crash; only a system kill reaches the
        // recovery branch.
        return if(detail == null || detail.didCrash()) {
            // Don't crash for system initiated kills since it is redundant to a normal crash
            throw RuntimeException("WebView with WebViewClient '$this' has crashed at url '${view?.url}'")
        } else {
            // The view is unusable once its renderer is gone, so it is destroyed here and must not
            // be reused by its owner.
            view?.destroy()
            // Handle the crash as best we can instead of crashing the app
            // Return true so the system knows we handled it and did our best to recover
            true
        }
    }

    /**
     * Returns an empty response for any requests of a favicon in a webview.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request gives the string "null", which fails the suffix check and falls through
        // to the default handling.
        val url = request?.url.toString()
        return if (url.endsWith("/favicon.ico", ignoreCase = true)) {
            WebResourceResponse("image/png", null, ByteArrayInputStream(ByteArray(0)))
        } else {
            super.shouldInterceptRequest(view, request)
        }
    }
}
