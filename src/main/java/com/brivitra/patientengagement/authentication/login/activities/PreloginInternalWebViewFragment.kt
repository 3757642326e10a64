/*
 * Hosts a WebView for pages shown before sign-in and decides, for each navigation and download,
 * whether it loads in place, opens elsewhere or ends the screen. newInstance packs the settings
 * into arguments, onCreate copies them into fields, and onCreateView configures the WebView,
 * attaches the lazily built clients, the Bluetooth script bridge and the download manager, then
 * loads either the URL or the wrapped HTML. Every link goes through the web view client to
 * shouldOverrideUrlLoading. That method may return control to the login screen by broadcast or
 * activity result, open a nested web view activity, route a deep link or start another app.
 * Downloads pass from onDownloadStart to the download manager, which reports back through
 * onDownloadComplete. The result launchers are registered during construction or onCreate, before
 * the fragment starts, as the Activity Result API requires.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.bluetooth.web.BluetoothJSInterface
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.extensions.uri.getBlobOriginUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartChromeClient
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.UtilitiesWebServiceAPI
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileChooserType
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import com.brivitra.patientengagement.core.webview.WebViewCrasher
import com.brivitra.patientengagement.core.webview.WebViewGlobals
import java.util.Locale

/**
 * Web view fragment for pre-login pages that routes MyChart deep links
 * through the PreloginDeeplinkManager.
 */
class PreloginInternalWebViewFragment : Fragment(), FileUtil.FileChooserTypeSelectionListener,
    DownloadListener {

    /**
     * Argument keys for the bundle built by newInstance and read back in onCreate. The four public
     * keys are JVM fields, so Java callers read the same strings.
     */
    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val HTML_CONTENT_KEY = "HTML_CONTENT_KEY"
        @JvmField
        var ORG_ID_KEY: String = "ORG_ID_KEY"
        @JvmField
        var ORG_IC_URL_KEY: String = "ORG_IC_URL_KEY"
        @JvmField
        var LOGIN_THEME_KEY: String = "LOGIN_THEME_KEY"
        @JvmField
        var ORG_NAME_KEY: String = "ORG_NAME_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"

        /** Whether this webview is the root webview in this activity */
        private const val IS_ROOT_WEB_VIEW = "IS_ROOT_WEB_VIEW"

        /**
         * Stores every parameter in the arguments bundle. A null URL, null HTML or null hosts
         * array is stored as null, and onCreate turns a missing hosts array into an empty list.
         */
        @JvmStatic
        fun newInstance(
            url: String?,
            allowedHosts: Array<String>?,
            isPreLoginExtensibility: Boolean,
            isRootWebView: Boolean,
            orgId: String?,
            orgICUrl: String?,
            loginTheme: LoginTheme,
            htmlContent: String? = null,
            orgName: String? = null
        ): PreloginInternalWebViewFragment {

            val fragment = PreloginInternalWebViewFragment()
            val args = Bundle()
            args.putString(URL_KEY, url)
            args.putStringArray(ALLOWED_HOSTS_KEY, allowedHosts)
            args.putBoolean(IS_PRELOGIN_EXTENSIBILITY, isPreLoginExtensibility)
            args.putBoolean(IS_ROOT_WEB_VIEW, isRootWebView)
            args.putString(ORG_ID_KEY, orgId)
            args.putString(ORG_IC_URL_KEY, orgICUrl)
            args.putString(ORG_NAME_KEY, orgName)
            args.putSerializable(LOGIN_THEME_KEY, loginTheme)
            args.putString(HTML_CONTENT_KEY, htmlContent)
            fragment.arguments = args
            return fragment
        }
    }

    // Abstraction to support creating the WebChromeClient the first time it is needed.
    private val webChromeClient: MyChartChromeClient<PreloginInternalWebViewFragment> by lazy {
        makeWebChromeClient()
    }
    /**
     * Built on first access, which is when onCreateView assigns it. It then serves every
     * navigation of this web view.
     */
    private val webViewClient: WebViewClient by lazy {
        makeWebViewClient()
    }

    private var htmlContent: String? = null
    private var orgName: String? = null

    private var loginTheme: LoginTheme = LoginTheme()
    private var orgIcUrl: String? = null
    private var orgId: String? = null

    /**
     * Defaults to true when there are no arguments or the flag is absent. With true,
     * handleDismissForLogin sends a broadcast instead of setting an activity result.
     */
    private val isRootWebView: Boolean by lazy {
        arguments?.getBoolean(IS_ROOT_WEB_VIEW, true) ?: true
    }

    /**
     * Assigned in onCreate. The chrome client hands it to PermissionUtil for webkit permission
     * requests, and its callback passes the outcome to webkitPermissionInstance.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Assigned in onCreateView. The back callback, the page-finished handler and onDestroy all
     * read it without checks.
     */
    private lateinit var webView: WebView
    private lateinit var loadingView: View

    private lateinit var downloadManager: CoreWebViewDownloadManager
    /**
     * Set when the download URL is the page currently shown. onDownloadComplete then closes the
     * activity, because the screen has no page of its own to show.
     */
    private var shouldFinishOnDownloadComplete: Boolean = false
    /**
     * Holds the handler for the latest webkit permission request. Each new request replaces it,
     * and resultLauncher reports the result only to the current one.
     */
    private var webkitPermissionInstance: WebkitPermissionRequestHandler? = null
    private var isPreLoginExtensibility: Boolean = false
    private var url: String? = null
    /**
     * Hosts passed to WebUtil. URLs that the app should handle with these hosts go to the browser
     * prompt instead of loading here or reaching the download manager.
     */
    private var allowedHosts: List<String> = emptyList()
    private var actionBar: ActionBar? = null

    /**
     * Receives the result of the nested web view activity started for extensibility links. It acts
     * only on an OK result carrying the prelogin extensibility login action: the intent is sent on
     * as a local broadcast and this activity also finishes. A login choice made several screens
     * deep thus reaches the login screen and closes each web view on the way.
     */
    private val webPageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val safeContext = context ?: return@registerForActivityResult

            // handle the result from launching PreloginInternalWebViewActivity
            if (result.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            }

            val data = result.data ?: return@registerForActivityResult

            if (data.action != "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN") {
                return@registerForActivityResult
            }

            BroadcastManager.sendLocalBroadcast(safeContext, data)
            activity?.finish()
        }

    // Set to handle back push navigation within WebView
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            webView.goBack()
        }
    }

    private var bluetoothJSInterface: BluetoothJSInterface? = null

    /**
     * Gives the picked file result to the chrome client together with the type stored in
     * onUserChoseType. The type is then cleared so a later result cannot reuse a stale type.
     */
    private val fileSelectionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            webChromeClient.onFileUploadActivityFinished(result, uploadFileChooserType)
            uploadFileChooserType = null
        }

    /**
     * The two Bluetooth launchers ask for the same permission group, but each routes its result to
     * a different bridge callback, one for beacons and one for scan data.
     */
    private val bluetoothBeaconPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            bluetoothJSInterface?.onPermissionBeaconResult()
        }

    private val bluetoothScanDataPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            bluetoothJSInterface?.onPermissionScanDataResult()
        }

    private var uploadFileChooserType: FileChooserType? = null

    /**
     * Lowercased to compare with the lowercased scheme in shouldOverrideUrlLoading. It is null
     * when there is no application API or context, and then it matches no scheme.
     */
    private fun getLaunchScheme() = applicationApi?.getAppLaunchScheme(context)?.lowercase(Locale.ROOT)

    /**
     * Turns a navigation whose host names a login method into a request to the login screen, then
     * closes this activity. It returns false for any other URL so normal routing continues. The
     * intent is lazy, so it is only built when a host matches, and it always carries the org id.
     * For a customloginmethod URL, the methoduri query key is matched case-insensitively, so
     * methodUri=abc puts abc in the custom login URI extra. Without that key, only the custom
     * login flag is sent.
     */
    private fun handleDismissForLogin(url: String): Boolean {
        val activity = activity ?: return false
        // apply orgId to the returned intent as org id may be needed in LoginFragment
        val data by lazy {
            Intent("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN").apply {
                putExtra("OrganizationCardFragment#EXTRA_ORG_ID", orgId)
            }
        }

        when {
            WebUtil.doesURLStringContainHost(url, "openlogin") -> {
                // no-op
            }
            WebUtil.doesURLStringContainHost(url, "biologin") -> {
                data.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_BIOMETRIC", true)
            }
            WebUtil.doesURLStringContainHost(url, "passcode") -> {
                data.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_PASSCODE", true)
            }
            WebUtil.doesURLStringContainHost(url, "customloginmethod") -> {
                data.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_CUSTOM_LOGIN", true)
                val dict = WebUtil.queryParametersAsDictionary(url)
                val methodURI = dict.mapNotNull { entry ->
                    entry.value.takeIf {
                        entry.key.equals("methoduri", true)
                    }
                }.firstOrNull()
                methodURI?.let {
                    data.putExtra("OrganizationCardFragment#EXTRA_CUSTOM_LOGIN_URI", it)
                }
            }
            WebUtil.doesURLStringContainHost(url, "userpasslogin") -> {
                data.putExtra("OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD", true)
            }
            else -> return false
        }

        // A root web view reaches the login screen by local broadcast. A nested one returns the
        // intent as its activity result, which the parent's webPageLauncher sends on as a
        // broadcast.
        if (isRootWebView)
            BroadcastManager.sendLocalBroadcast(activity, data)
        else
            activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
        return true
    }

    private fun launchOutsideUrl(url: String) {
        // Asks before leaving the app, with the target URL shown in the message. Only Yes starts
        // the browser in a new task. No does nothing, and the current page stays as it is.
        val alert = AlertUtil.makeAlertFragment(
            requireContext(),
            null,
            null,
            resources.getString(
                R.string.wp_login_web_gotobrowser,
                url
            ),
            false
        )

        alert.addNegativeButton(resources.getString(R.string.wp_login_web_no)) { _, _ -> }
        alert.addPositiveButton(resources.getString(R.string.wp_login_web_yes)) { _, _ ->
            val intent = IntentUtil.getBrowserIntent(url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        alert.show(childFragmentManager, null)
    }

    /**
     * Launch the Google Play Store
     */
    private fun launchUnknownPlayStore(intentPackage: String) {

        val alert = AlertUtil.makeAlertFragment(
            requireContext(),
            null,
            resources.getString(R.string.wp_login_generic_missingapplicationtitle_noname),
            resources.getString(R.string.wp_login_generic_missingapplication_noname),
            false
        )

        alert.addNegativeButton(resources.getString(R.string.wp_login_generic_missingapplication_no), null)
        alert.addPositiveButton(resources.getString(
            R.string.wp_login_generic_missingapplication_yes)) { _, _ ->
            val playStringUri = "market://details?id=$intentPackage"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(playStringUri)
            intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        alert.show(childFragmentManager, null)
    }

    // region Factory functions
    private fun makeWebChromeClient(): MyChartChromeClient<PreloginInternalWebViewFragment> {
        // Chrome client bound to this fragment. Closing the page window ends the activity,
        // permission requests go through PermissionUtil with resultLauncher, and the page icon and
        // title feed the action bar and activity title.
        return object : MyChartChromeClient<PreloginInternalWebViewFragment>(this) {

            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                activity?.finish()
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest(
                    requireActivity() as AppCompatActivity,
                    request,
                    resultLauncher
                )
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                // The icon can arrive after the fragment has detached, when resources are
                // unavailable, so in that case it is dropped.
                if (context == null)
                    return

                super.onReceivedIcon(view, icon)
                actionBar?.setLogo(BitmapDrawable(resources, icon))
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Set the html content title
                if (htmlContent.isNullOrBlank()) {
                    activity?.title = title
                } else if (orgName.isNullOrBlank()) {
                    activity?.title = ""
                } else {
                    activity?.title = orgName
                }
            }
        }
    }

    private fun makeWebViewClient(): WebViewClient {
        // Extends the core client. It hides the spinner and updates back handling after each page,
        // closes the screen when this web view's renderer dies, hides the keyboard on Enter, and
        // sends every navigation through the fragment's routing.
        return object : CoreWebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                loadingView.visibility = View.GONE
                // Recomputed after every load so the back callback always matches the current
                // history.
                backPressedCallback.isEnabled = webView.canGoBack()
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // Ignore crashes of web views other than this fragment's
                if (webView != view) {
                    // Returning true tells WebView the loss was handled, so the app process is not
                    // ended for a renderer that belongs elsewhere.
                    return true
                }

                // If the activity is gone, fall back to base implementation
                val safeActivity = activity ?: return super.onRenderProcessGone(view, detail)

                // A web view whose renderer is gone cannot be used again, so the user sees a toast
                // and the activity closes.
                WebViewGlobals.showWebViewCrashedToast(safeActivity)
                safeActivity.finish()
                return true
            }

            // This is used for determining when to hide the soft keyboard based onEditorAction.
            override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
                if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
                    // Focus goes back to the web view once the keyboard has been hidden.
                    webView.requestFocus(View.FOCUS_DOWN)
                }
                super.onUnhandledKeyEvent(view, event)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // When the fragment has handled the URL, the current load is also stopped before
                // returning true, so WebView does not load it.
                val result = this@PreloginInternalWebViewFragment.shouldOverrideUrlLoading(request.url.toString())
                if (result) {
                    view.stopLoading()
                    return true
                }
                return false
            }
        }
    }
    // endregion

    internal fun onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
        // Called by the download manager and directly for rejected blob URIs. On success the file
        // opens in FileViewActivity; on failure a toast appears. In both cases the spinner is
        // hidden afterwards, and if the download was the page itself the activity closes.
        if (result.isSuccess) {
            val (downloadUri, fileName) = result.getOrThrow()
            val safeContext = context ?: return

            startActivity(
                FileViewActivity.makeIntent(
                    safeContext,
                    downloadUri,
                    fileName,
                    false
                )
            )

        }

        if (result.isFailure) {
            // Download failed or was malicious
            Toast.makeText(
                context,
                R.string.wp_generic_download_failed_message,
                Toast.LENGTH_LONG
            ).show()
        }

        loadingView.visibility = View.GONE

        if (shouldFinishOnDownloadComplete) {
            activity?.finish()
        }
    }

    // Launch external page when .txt or application should handle url
    private fun shouldLaunchExternalPage(url: String): Boolean {
        // Plain text files, detected by a case-insensitive .txt suffix such as NOTES.TXT, always
        // go to the browser prompt, whatever their host.
        if (url.endsWith(".txt", ignoreCase = true)) {
            return true
        }
        return WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)
    }

    /**
     * Routes a URL in a fixed order: the crash-test URL, then login dismissals, then the scheme.
     * It returns true when the fragment took over and false to let WebView load the URL itself.
     */
    private fun shouldOverrideUrlLoading(url: String): Boolean {
        if (WebViewCrasher.shouldCrashWebView(url)) {
            val wvCrashView = webView
            WebViewCrasher.crashWebView(wvCrashView)
            return true
        } else {
            if (handleDismissForLogin(url)) {
                return true
            }

            // A URL with no scheme skips the scheme routing and reaches the final false, so
            // WebView loads it.
            val uri: Uri? = Uri.parse(url)
            uri?.scheme?.lowercase(Locale.ROOT)?.let { scheme ->
                when (scheme) {
                    "blob" -> {
                        // A blob URI loads in place only when its origin is known and is not an
                        // app-handled host. Otherwise it is refused and reported through
                        // onDownloadComplete as a failed download.
                        val originUri = uri.getBlobOriginUri()
                        return if (originUri != null && !WebUtil.applicationShouldHandleUrlWithAllowedHosts(originUri.toString(), allowedHosts)) {
                            false
                        } else {
                            // For disallowed blob uris force a failed download
                            onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
                            true
                        }
                    }
                    "http", "https" -> {
                        // App-handled hosts and .txt links go to the browser prompt. In
                        // extensibility mode, every other link opens in a new web view activity
                        // that receives this screen's hosts, org, theme and download directory,
                        // and webPageLauncher handles its result. In any other mode, the link
                        // loads here.
                        if (shouldLaunchExternalPage(url)) {
                            launchOutsideUrl(url)
                            return true
                        }
                        if (isPreLoginExtensibility) {
                            webPageLauncher.launch(
                                PreloginInternalWebViewActivity.getWebViewIntent(
                                    context,
                                    url,
                                    allowedHosts.toTypedArray(),
                                    false,
                                    orgId,
                                    orgIcUrl,
                                    loginTheme,
                                    Uri.fromFile(downloadManager.downloadDirectory),
                                    false
                                )
                            )
                            return true
                        }
                    }
                    "epicmychart", "epichttp", getLaunchScheme() -> {
                        // MyChart deep link schemes, including the app's own launch scheme, are
                        // routed here. The org-select host goes to the general deep link handler;
                        // other hosts go to the prelogin handler with this org id, or an empty
                        // string when there is none. The activity then closes in both cases.
                        if (uri.host?.lowercase(Locale.ROOT) == DeepLinkFeatureIdentifier.ORG_SELECT.featureString) {
                            PreloginDeeplinkManager.handleDeeplink(
                                context,
                                null,
                                url
                            )
                        } else {
                            PreloginDeeplinkManager.handlePreloginMyChartDeepLink(
                                context,
                                orgId.orEmpty(),
                                uri
                            )
                        }
                        activity?.finish()
                        return true
                    }
                    else -> {
                        // Any other scheme, such as tel or mailto, is offered to other apps with
                        // URI read and write grants and is never loaded here. If no app can open
                        // it, a toast reports the missing application, or the store listing is
                        // offered when the intent names a package.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = uri
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        try {
                            startActivity(intent)
                        } catch (missingBrowserException: Exception) {
                            // Handles when the intent fails due to no open browser
                            if (intent.`package`.isNullOrBlank()) {
                                ToastUtil.makeText(
                                    context, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG
                                ).show()
                            } else {
                                launchUnknownPlayStore(intent.`package`.orEmpty())
                            }
                        }
                        return true
                    }
                }
            }

            // Reached for http or https links that are neither app-handled nor opened as
            // extensibility screens, and for URLs with no scheme. WebView then loads them.
            return false
        }
    }

    /**
     * Registers the permission launcher, copies the arguments into fields and only then adds the
     * back callback. With no arguments it returns early, before adding the callback, so Back then
     * never steps through web history.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            webkitPermissionInstance?.handleResult()
        }
        arguments?.run {
            url = getString(URL_KEY)
            orgId = getString(ORG_ID_KEY)
            orgIcUrl = getString(ORG_IC_URL_KEY)
            orgName = getString(ORG_NAME_KEY)
            loginTheme = getSerializableCompat(LOGIN_THEME_KEY, LoginTheme::class.java) ?: LoginTheme()
            isPreLoginExtensibility = getBoolean(IS_PRELOGIN_EXTENSIBILITY, false)
            // Null entries in the stored array are dropped, so allowedHosts holds only non-null
            // strings.
            allowedHosts = getStringArray(ALLOWED_HOSTS_KEY)?.filterNotNull() ?: emptyList()
            htmlContent = getString(HTML_CONTENT_KEY)
        } ?: return

        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Finishes the activity and returns no view when there is no context.
        val safeContext = context ?: run {
            activity?.finish()
            return null
        }

        val view = inflater.inflate(R.layout.wp_login_prelogin_webview_fragment, container, false)
        webView = view.findViewById(R.id.wp_webview)
        loadingView = view.findViewById(R.id.wp_loading_view)

        // SupportActionBar should be supported for this fragment
        (activity as AppCompatActivity).supportActionBar?.run {
            actionBar = this
        } ?: return view

        // JavaScript and DOM storage are on for the pages' scripts. Caching is off, so each load
        // fetches fresh content, mixed content uses compatibility mode, and media may play without
        // a tap.
        webView.settings.run {
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            mediaPlaybackRequiresUserGesture = false
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        val activity = activity
        if (activity != null) {
            // The bridge gets two permission requesters, one per launcher. It also gets a check
            // that asks the server, through orgIcUrl, whether the page may use a given API
            // prototype for blewayfinding, and it waits for that answer.
            bluetoothJSInterface = BluetoothJSInterface(
                webView,
                {
                    PermissionUtil.requestPermission(
                        activity,
                        PermissionGroup.BLUETOOTH_SCANNING,
                        bluetoothBeaconPermissionLauncher
                    )
                },
                {
                    PermissionUtil.requestPermission(
                        activity,
                        PermissionGroup.BLUETOOTH_SCANNING,
                        bluetoothScanDataPermissionLauncher
                    )
                },
                { apiPrototype ->
                    val activityIcRootUrl = orgIcUrl?.takeIf { !StringUtils.isNullOrWhiteSpace(it) }

                    val apiUsageResponse = if (activityIcRootUrl == null) null else
                        UtilitiesWebServiceAPI.validateMyChartApiUsage(
                            activityIcRootUrl,
                            apiPrototype,
                            "blewayfinding"
                        ).awaitRun()

                    apiUsageResponse?.allowUsage ?: false
                },
            )
        }

        val uriToDownloadManagerDirectory = activity?.intent?.getParcelableExtraCompat(
            "DOWNLOAD_MANAGER_URI_KEY",
            Uri::class.java
        )

        // Use the download directory passed to the activity when present
        downloadManager = if (uriToDownloadManagerDirectory != null) {
            CoreWebViewDownloadManager(
                webView,
                safeContext,
                this,
                this,
                ::onDownloadComplete,
                uriToDownloadManagerDirectory
            )
        } else {
            CoreWebViewDownloadManager(
                webView,
                safeContext,
                this,
                this,
                ::onDownloadComplete
            )
        }

        // This fragment, not the manager, receives WebView downloads first, so it can check the
        // URL before passing it on.
        webView.setDownloadListener(this)

        // The spinner stays up until onPageFinished. A URL takes priority over HTML content; the
        // HTML is wrapped in alignment CSS and loaded with a null base URL.
        loadingView.visibility = View.VISIBLE
        val urlValue = url
        if (!urlValue.isNullOrBlank()) {
            webView.loadUrl(urlValue)
        } else if (!htmlContent.isNullOrBlank()) {
            val htmlContextWrapped = StringUtils.wrapHtmlContentInAlignmentCss(
                safeContext,
                htmlContent.orEmpty()
            )
            webView.loadDataWithBaseURL(
                null,
                htmlContextWrapped,
                "text/html",
                "UTF-8",
                null
            )
        } else {
            // With neither a URL nor HTML there is nothing to show, so the activity closes and no
            // view is returned.
            activity?.finish()
            return null
        }

        return view
    }

    override fun onUserChoseType(type: FileChooserType) {
        // If the chrome client has no upload intent for the type, nothing is launched and the type
        // is not stored.
        val safeIntent = webChromeClient.getUploadIntent(type) ?: return
        uploadFileChooserType = type
        fileSelectionLauncher.launch(safeIntent)
    }

    override fun onUserCanceledTypeSelection() {
        webChromeClient.cancelUpload()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty()) {
            return
        }
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        FileChooserType.fromValue(requestCode)?.let {
            onUserChoseType(it)
        }
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {

        // Checks each WebView download before acting on it. A blob URI goes to the download
        // manager only when its origin is known and not app-handled; otherwise it fails at once.
        // Any other URL goes to the manager unless WebUtil says the app should handle it. In that
        // case the browser prompt appears and the spinner is hidden.
        val unsafeUrl = url ?: return
        val parsedUri = Uri.parse(unsafeUrl) ?: return

        // A download whose URL matches the page shown means the page itself was a file, so the
        // screen closes once that download finishes.
        if (unsafeUrl == webView.url) {
            // Ensure webview finishes when download completes
            shouldFinishOnDownloadComplete = true
        }

        // Initial indicator downloading has started
        loadingView.visibility = View.VISIBLE

        val shouldLaunchActivity = if (parsedUri.isBlobUri()) {
            // Validate that origin uri can be downloaded
            val originUri = parsedUri.getBlobOriginUri()
            originUri != null && !WebUtil.applicationShouldHandleUrlWithAllowedHosts(originUri.toString(), allowedHosts)
        } else {
            // Validate download is not allowed host
            !WebUtil.applicationShouldHandleUrlWithAllowedHosts(unsafeUrl, allowedHosts)
        }

        if (shouldLaunchActivity) {
            // Download handled by the download manager
            downloadManager.onDownloadStart(unsafeUrl, userAgent, contentDisposition, mimeType, contentLength)
        } else if (!shouldLaunchActivity && parsedUri.isBlobUri()) {
            // For disallowed blob uris force a failed download
            onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
        } else {
            launchOutsideUrl(unsafeUrl)
            loadingView.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwarded so the Bluetooth bridge follows the fragment's lifecycle.
        bluetoothJSInterface?.onPauseLifecycle()
    }

    override fun onResume() {
        super.onResume()
        // Forwarded so the Bluetooth bridge resumes together with the fragment.
        bluetoothJSInterface?.onResumeLifecycle()
    }

    override fun onDestroy() {
        // Releases the WebView first and then the Bluetooth bridge that was given it, before the
        // base teardown runs.
        webView.destroy()
        bluetoothJSInterface?.onDestroy()
        super.onDestroy()
    }
}
