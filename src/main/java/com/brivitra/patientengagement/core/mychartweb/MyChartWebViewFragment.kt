/*
 * Routes web view file downloads and back navigation for the MyChart web fragment, and builds its
 * Bluetooth script bridge. A download starts at the web view's listener and goes through
 * onDownloadStart. Depending on the host check, it goes to the in-app download manager, fails, or
 * opens in an external app. Completion then comes back through onDownloadComplete, which clears
 * the shared _isDownloadingFile flag and the loading view. Back presses ask the page's script
 * interface, in a fixed order, what to undo before falling back to web history or closing.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.bluetooth.web.BluetoothJSInterface
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.extensions.uri.getBlobOriginUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UtilitiesWebServiceAPI
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Must run before any download starts, because onDownloadStart calls downloadManager. The fragment
 * is passed twice, and onDownloadComplete is the callback the manager reports to.
 */
fun MyChartWebViewFragment.initializeDownloadManager(context: Context, webView: WebView) {
    downloadManager = CoreWebViewDownloadManager(
        webView,
        context,
        this,
        this,
        this::onDownloadComplete
    )

    webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
        onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
    }
}

fun MyChartWebViewFragment.onDownloadStart(
    url: String?,
    userAgent: String?,
    contentDisposition: String?,
    mimetype: String?,
    contentLength: Long
) {
    // A null or unparsable URL returns before the loading view is shown, so nothing needs to be
    // reset.
    if (url == null) return
    val uri = Uri.parse(url) ?: return
    lifecycleScope.launch(Dispatchers.Main) {
        _isDownloadingFile = true
        showLoadingView()
        // A null allowedHosts becomes an empty list, and the host check gets that empty list.
        val allowedHostsList = allowedHosts?.toList<String>() ?: listOf()

        // For blob URIs the origin URI decides; a blob without an origin is never downloaded here
        val isHostNotAllowed = if (uri.isBlobUri()) {
            uri.getBlobOriginUri()?.let { blobOriginUri ->
                !WebUtil.applicationShouldHandleUrlWithAllowedHosts(blobOriginUri.toString(), allowedHostsList)
            } ?: false
        } else {
            !WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHostsList)
        }

        // When WebUtil says the app should not handle the URL, the download manager fetches the
        // file. That branch leaves the flag and the loading view for onDownloadComplete to clear.
        if (isHostNotAllowed) {
            downloadManager.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        } else if (!isHostNotAllowed && uri.isBlobUri()) {
            // A blob the host check accepts is not downloaded. It is reported as a failure, which
            // shows the failure toast and hides the loading view.
            onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
        } else {
            // This branch has no completion callback, so it clears the flag and the loading view
            // itself.
            launchInExternalApp(uri, false)
            _isDownloadingFile = false
            hideLoadingView()
        }
    }
}

/**
 * On success, the result is cast to DownloadResult and destructured into a URI and MIME type,
 * which open FileViewActivity. A failure shows a long toast instead.
 */
fun MyChartWebViewFragment.onDownloadComplete(result: Result<Any>) {
    _isDownloadingFile = false
    if ((result.isSuccess)) {
        val downloadResult = result.getOrNull() as CoreWebViewDownloadManager.DownloadResult
        val context = context ?: return
        val (uri, mimeType) = downloadResult
        startActivity(FileViewActivity.makeIntent(context, uri, mimeType))
    }

    if (result.exceptionOrNull() != null) {
        Toast.makeText(context, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show()
    }

    hideLoadingView()

    // Whichever way the download ended, the fragment tries to log out and close when
    // closeOnDownloadComplete is set.
    if (closeOnDownloadComplete) {
        tryLogoutAndClose()
    }
}

fun MyChartWebViewFragment.tryGoBack() {
    val mychartJSInterface = _javascriptInterface
    // Without a script interface, only web history is used. When it is empty, the component host
    // closes this fragment.
    if (mychartJSInterface == null) {
        if (_webView?.canGoBack() == true) {
            _webView?.goBack()
        } else {
            componentHost?.closeComponentFragment(id)
        }

        return
    }

    // Each check is awaited in turn, and the first that holds acts and stops. A popup closes
    // before any back or step action, and logout and close run only when every check and the web
    // history come up empty.
    lifecycleScope.launch {
        if (checkIfPopupExists(mychartJSInterface).await()) {
            mychartJSInterface.closePopup()
            return@launch
        }

        if (checkIfMobileBackImplemented(mychartJSInterface).await()) {
            mychartJSInterface.tryCallMobileBack()
            return@launch
        }

        if (checkIfLegacyMobileBackImplemented(mychartJSInterface).await()) {
            mychartJSInterface.tryCallLegacyMobileBack()
            return@launch
        }

        if (checkIfPreviousStepExists(mychartJSInterface).await()) {
            mychartJSInterface.goToPreviousStep()
            return@launch
        }

        if (checkIfCancelExists(mychartJSInterface).await()) {
            mychartJSInterface.cancelWorkflow()
            return@launch
        }

        if (_webView?.canGoBack() == true) {
            _webView?.goBack()
        } else {
            tryLogoutAndClose()
        }
    }
}

fun MyChartWebViewFragment.configureBluetoothJSInterface(
    webView: WebView,
    requestBleBeaconPermission: ActivityResultLauncher<Array<String>>,
    requestBleScanDataPermission: ActivityResultLauncher<Array<String>>
): BluetoothJSInterface =
    BluetoothJSInterface(
        webView,
        {
            // Both permission callbacks request the BLUETOOTH_SCANNING group and differ only in
            // which launcher receives the result.
            PermissionUtil.requestPermission(
                requireActivity(),
                PermissionGroup.BLUETOOTH_SCANNING,
                requestBleBeaconPermission
            )
        },
        {
            PermissionUtil.requestPermission(
                requireActivity(),
                PermissionGroup.BLUETOOTH_SCANNING,
                requestBleScanDataPermission
            )
        },
        { apiName: String ->
            val contextUrl =
                ContextProvider.get().getContext()?.getOrganization()?.let { (it as? IPEPhonebookEntry)?.getUrl() }
            // With no organization URL, or a blank one, usage is denied without a web call.
            if (contextUrl == null || StringUtils.isNullOrWhiteSpace(contextUrl)) {
                false
            } else {
                // A null response or a null allowUsage also counts as denied.
                UtilitiesWebServiceAPI.validateMyChartApiUsage(
                    contextUrl,
                    apiName,
                    "blewayfinding"
                ).awaitRun()?.allowUsage ?: false
            }
        }
    )
