package com.brivitra.patientengagement.core.mychartweb

import android.app.Activity
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import com.brivitra.patientengagement.core.session.OrganizationContext

/**
 * A file that a web page offers for download, as the web view reported it, kept until the user
 * confirms the download.
 */
class FileDownloadArgs(
    val uri: Uri,
    val userAgent: String?,
    val contentDisposition: String?,
    val mimeType: String?,
    val contentLength: Long
) {

    /**
     * The system download of the file, sent with the web session's cookies and user agent so the
     * organisation's site serves it, and saved under Downloads with the name the site gives it.
     */
    fun getDownloadRequest(activity: Activity, context: OrganizationContext?): DownloadManager.Request {
        val fileName = URLUtil.guessFileName(uri.toString(), contentDisposition, mimeType)
        return DownloadManager.Request(uri).apply {
            CookieManager.getInstance().getCookie(uri.toString())?.let { addRequestHeader("Cookie", it) }
            userAgent?.let { addRequestHeader("User-Agent", it) }
            setMimeType(mimeType)
            setTitle(fileName)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
    }
}
