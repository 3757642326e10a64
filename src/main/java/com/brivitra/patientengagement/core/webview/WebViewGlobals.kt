/*
 * Adapts WebView APIs that report results through a ValueCallback into suspending calls, and shows
 * the shared crash toast.
 */
package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.webkit.ValueCallback
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Allow for retrieving a value from invoking a function on a WebView that expects a ValueCallback in order to "return" its result
 */
suspend inline fun <reified T: Any?> getValueFromWebFunctionCallback(crossinline function: (ValueCallback<T>) -> Unit): T = suspendCoroutine {
    // The function must call the callback exactly once: without a call the caller stays suspended,
    // and a second call makes resume throw IllegalStateException.
    function(ValueCallback { result -> it.resume(result) })
}

/**
 * Allow for retrieving a value from invoking a function on a WebView that expects a ValueCallback in order to "return" its result asynchronously.
 */
suspend inline fun <reified T: Any?> getValueFromWebFunctionCallbackAsync(crossinline function: (ValueCallback<T>) -> Unit): Deferred<T> = CompletableDeferred<T>().also { deferred ->
    // The function is invoked right away and this returns at once; the Deferred completes
    // when the callback fires.
    function(ValueCallback { result -> deferred.complete(result) })
}

/**
 * Shows a Toast that a WebView has crashed
 */
fun showWebViewCrashedToast(context: Context) {
    Toast.makeText(context, R.string.wp_web_view_generic_crash_message, Toast.LENGTH_LONG).show()
}

/**
 * The web view helpers as the screens name them (WebViewGlobals.showWebViewCrashedToast).
 */
object WebViewGlobals {
    @JvmStatic
    fun showWebViewCrashedToast(context: Context) {
        com.brivitra.patientengagement.core.webview.showWebViewCrashedToast(context)
    }
}
