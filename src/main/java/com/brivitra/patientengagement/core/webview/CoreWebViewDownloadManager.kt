/*
 * Downloads a file that a web page offers into the app's download folder, with the web view's
 * cookies and user agent, and reports the saved file (or the failure) on the main thread.
 */
package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.CookieJar
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException

class CoreWebViewDownloadManager(
    private val webView: WebView,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val fragment: Fragment,
    private val onDownloadComplete: (Result<DownloadResult>) -> Unit,
    downloadDirectoryUri: Uri? = null,
) {

    /**
     * Where downloaded files are saved: the folder given to the manager, or the app's download
     * folder in its cache.
     */
    val downloadDirectory: File = downloadDirectoryUri?.path?.let { File(it) } ?: File(context.cacheDir, "downloads")

    /**
     * The saved file and its MIME type.
     */
    data class DownloadResult(val uri: Uri, val mimeType: String)

    fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val cookies = CookieManager.getInstance().getCookie(url)
        val agent = userAgent ?: webView.settings.userAgentString
        lifecycleOwner.lifecycleScope.launch {
            val result: Result<DownloadResult> = withContext(Dispatchers.IO) {
                runCatching { download(url, agent, cookies, contentDisposition, mimetype) }
            }
            // A screen that went away in the meantime is told nothing.
            if (fragment.isAdded) {
                onDownloadComplete(result)
            }
        }
    }

    private fun download(url: String, userAgent: String?, cookies: String?, contentDisposition: String?, mimetype: String?): DownloadResult {
        val request = Request.Builder().url(url).apply {
            userAgent?.let { header("User-Agent", it) }
            cookies?.let { header("Cookie", it) }
        }.build()
        // The page's own cookies go with the request, not the ones the app's other calls keep.
        OkHttpClientSingleton.getClient().newBuilder().cookieJar(CookieJar.NO_COOKIES).build().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Download failed with HTTP " + response.code)
            }
            val body = response.body ?: throw IOException("Download has no content")
            val mimeType = mimetype?.takeIf { it.isNotBlank() } ?: body.contentType()?.let { "${it.type}/${it.subtype}" }
                ?: "application/octet-stream"
            val directory = downloadDirectory.apply { mkdirs() }
            val file = File(directory, URLUtil.guessFileName(url, contentDisposition, mimeType))
            file.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
            return DownloadResult(Uri.fromFile(file), mimeType)
        }
    }
}
