package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.session.IPEOrganization

/**
 * Signs in through the organisation's single sign-on page (OIDC) inside the app. The page ends by
 * opening a link in one of the app's schemes (a token login), which goes to the pre-login deep
 * links and closes this screen.
 */
open class SSOLoginActivity : AppCompatActivity() {

    companion object {
        internal const val EXTRA_URL = "SSOLoginActivity#EXTRA_URL"
        internal const val EXTRA_ORG_ID = "SSOLoginActivity#EXTRA_ORG_ID"
        internal const val EXTRA_STATUS_BAR_COLOR = "SSOLoginActivity#EXTRA_STATUS_BAR_COLOR"

        @JvmStatic
        fun getIntent(context: Context, url: String, organization: IPEOrganization?, statusBarColor: Int): Intent =
            fill(Intent(context, SSOLoginActivity::class.java), url, organization, statusBarColor)

        internal fun fill(intent: Intent, url: String, organization: IPEOrganization?, statusBarColor: Int): Intent =
            intent.putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ORG_ID, organization?.identifier)
                .putExtra(EXTRA_STATUS_BAR_COLOR, statusBarColor)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = intent.getIntExtra(EXTRA_STATUS_BAR_COLOR, window.statusBarColor)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme?.lowercase()
                if (scheme == "http" || scheme == "https") return false
                PreloginDeeplinkManager.handleDeeplink(this@SSOLoginActivity, null, request.url.toString())
                finish()
                return true
            }
        }
        setContentView(webView)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) } ?: finish()
    }
}
