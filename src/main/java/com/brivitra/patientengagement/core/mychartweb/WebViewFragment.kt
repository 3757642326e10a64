/*
 * The MyChart web screen: asks the organisation's server for the page of its target (the args'
 * mode) with a session token, shows that page, and hands the page's epichttp links and its
 * leaving to its manager. Downloads, the page's own back steps and Bluetooth are in
 * MyChartWebViewFragment.kt.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.util.getDeepLinkManager
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebSessionClearedBroadcastReceiver
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import kotlinx.coroutines.launch

class MyChartWebViewFragment : Fragment() {

    /**
     * The buttons the screen shows besides the page: none, or a close button.
     */
    enum class ButtonStyle(val value: Int) {
        NONE(0),
        CLOSE(1);

        companion object {
            fun fromValue(value: Int): ButtonStyle = entries.firstOrNull { it.value == value } ?: NONE
        }
    }

    companion object {
        const val KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS"
        const val KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE"
        const val KEY_BUTTON_STYLE = "MyChartWebViewFragment.KEY_BUTTON_STYLE"
        private const val KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS"
        private const val KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS"
        private const val KEY_DIRECT_URL_ARGS = "MyChartWebViewFragment.KEY_DIRECT_URL_ARGS"

        /**
         * A web screen for the target of [args]. The manager is kept as its class and its args,
         * so the screen can be made again from its arguments.
         */
        @JvmStatic
        fun newInstance(
            args: MyChartWebArgs,
            manager: MyChartWebViewFragmentManager,
            title: String?,
            buttonStyle: ButtonStyle
        ): MyChartWebViewFragment = MyChartWebViewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_WEBVIEW_ARGS, args)
                putString(KEY_TITLE, title)
                putInt(KEY_BUTTON_STYLE, buttonStyle.value)
                putString(KEY_MANAGER_CLASS, manager.javaClass.name)
                putBundle(KEY_MANAGER_ARGS, manager.args)
            }
        }

        /**
         * A web screen that opens the page of [args] by its URL.
         */
        @JvmStatic
        fun newInstance(args: DirectUrlArgs): MyChartWebViewFragment = MyChartWebViewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_DIRECT_URL_ARGS, args)
            }
        }
    }

    lateinit var manager: MyChartWebViewFragmentManager
        private set

    private var webArgs: MyChartWebArgs? = null

    private var directUrlArgs: DirectUrlArgs? = null

    var _webView: WebView? = null
        private set

    private var loadingView: View? = null

    /**
     * Fetches the files the page offers; set up with the web view.
     */
    lateinit var downloadManager: CoreWebViewDownloadManager

    /**
     * True while a file the page offered is being fetched.
     */
    var _isDownloadingFile = false

    /**
     * When set, the screen closes once a download has ended.
     */
    var closeOnDownloadComplete = false

    /**
     * Asks the page what a back press should undo.
     */
    var _javascriptInterface: MyChartJavaScriptInterface? = null
        private set

    /**
     * The hosts the session allows the page to move to; other hosts leave the app.
     */
    var allowedHosts: Array<String>? = null

    val componentHost: IComponentHost?
        get() = activity as? IComponentHost

    private val webSessionClearedReceiver = WebSessionClearedBroadcastReceiver()

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            _webView?.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        webArgs = arguments.getParcelableCompat(KEY_WEBVIEW_ARGS, MyChartWebArgs::class.java)
        directUrlArgs = arguments.getParcelableCompat(KEY_DIRECT_URL_ARGS, DirectUrlArgs::class.java)
        val managerClass = arguments.getString(KEY_MANAGER_CLASS)
        manager = if (managerClass != null) {
            Class.forName(managerClass).getDeclaredConstructor().newInstance() as MyChartWebViewFragmentManager
        } else {
            MyChartWebViewFragmentManager()
        }
        manager.setArgs(arguments.getBundle(KEY_MANAGER_ARGS))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = PageClient()
        }
        val loading = ProgressBar(context)
        _webView = webView
        _javascriptInterface = MyChartJavaScriptInterface(webView)
        loadingView = loading
        initializeDownloadManager(context, webView)
        return FrameLayout(context).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(loading, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        arguments.getString(KEY_TITLE)?.let { title ->
            activity?.title = title
            componentHost?.setComponentTitle(title)
        }
        if (ButtonStyle.fromValue(arguments.getInt(KEY_BUTTON_STYLE)) == ButtonStyle.CLOSE) {
            requireActivity().addMenuProvider(CloseMenu(), viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val webView = _webView
                if (webView != null && webView.canGoBack()) {
                    webView.goBack()
                } else {
                    tryLogoutAndClose()
                }
            }
        })
        webSessionClearedReceiver.fragment = this
        BroadcastManager.registerLocalReceiver(view.context, webSessionClearedReceiver, WebSessionClearedBroadcastReceiver.filter)
        BroadcastManager.registerLocalReceiver(view.context, refreshReceiver, WebViewUtil.ACTION_REFRESH)
        if (savedInstanceState == null || _webView?.restoreState(savedInstanceState) == null) {
            loadPage()
        }
    }

    /**
     * Asks the server for the page of the target; without an answer the screen closes.
     */
    private fun loadPage() {
        directUrlArgs?.let { direct ->
            allowedHosts = direct.getAllHosts()
            _webView?.loadUrl(direct.url)
            return
        }
        val args = webArgs ?: return tryLogoutAndClose()
        showLoadingView()
        viewLifecycleOwner.lifecycleScope.launch {
            val response = WebSessionWebServiceAPI.requestMyChartUrlAsync(args)
            val url = response?.redirectURL
            if (url.isNullOrBlank()) {
                hideLoadingView()
                Toast.makeText(context, R.string.wp_web_view_load_failed, Toast.LENGTH_LONG).show()
                tryLogoutAndClose()
                return@launch
            }
            allowedHosts = response.allowedHosts
            _webView?.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _webView?.saveState(outState)
    }

    override fun onDestroyView() {
        context?.let {
            BroadcastManager.unregisterReceiver(it, webSessionClearedReceiver)
            BroadcastManager.unregisterReceiver(it, refreshReceiver)
        }
        _webView?.destroy()
        _webView = null
        loadingView = null
        super.onDestroyView()
    }

    override fun onDetach() {
        manager.onDetach(this)
        super.onDetach()
    }

    fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    /**
     * Opens the uri in another app when the manager lets the page leave the app, then closes the
     * screen when asked to.
     */
    fun launchInExternalApp(uri: Uri, closeAfterLaunch: Boolean) {
        if (manager.allowLaunchOutsideApp()) {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        if (closeAfterLaunch) {
            tryLogoutAndClose()
        }
    }

    /**
     * Leaves the screen: the host closes this fragment, or the screen's activity finishes.
     */
    fun tryLogoutAndClose() {
        val host = componentHost
        if (host != null) {
            host.closeComponentFragment(id)
        } else {
            activity?.finish()
        }
    }

    /**
     * epichttp links go to the manager; a host the session does not allow opens in another app
     * when the manager lets it, and otherwise stays closed.
     */
    private fun handleUrl(uri: Uri): Boolean {
        if ("epichttp".equals(uri.scheme, ignoreCase = true)) {
            getDeepLinkManager()?.constructDeepLinkFromUri(uri)?.let {
                manager.onEpicHttpRequest(this, it, webArgs?.organization)
            }
            return true
        }
        if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(uri.toString(), allowedHosts?.toList() ?: listOf())) {
            return false
        }
        if (manager.allowLaunchOutsideApp()) {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        return true
    }

    private inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handleUrl(request.url)

        override fun onPageFinished(view: WebView, url: String?) {
            hideLoadingView()
        }
    }

    private inner class CloseMenu : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menu.add(Menu.NONE, R.id.wp_web_view_close, Menu.NONE, R.string.wp_web_view_close)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId != R.id.wp_web_view_close) {
                return false
            }
            tryLogoutAndClose()
            return true
        }
    }
}
