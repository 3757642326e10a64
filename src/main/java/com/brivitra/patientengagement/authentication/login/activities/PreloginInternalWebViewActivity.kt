package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat

/**
 * Shows a page before sign-in (an organization's pre-login page, or text it gives as HTML) in a
 * PreloginInternalWebViewFragment, which routes the page's links.
 */
class PreloginInternalWebViewActivity : AppCompatActivity() {

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val HTML_CONTENT_KEY = "HTML_CONTENT_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY_KEY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val IS_ROOT_WEB_VIEW_KEY = "IS_ROOT_WEB_VIEW"

        /** The folder the fragment's download manager saves into; the fragment reads it. */
        private const val DOWNLOAD_MANAGER_URI_KEY = "DOWNLOAD_MANAGER_URI_KEY"

        /**
         * A web page: an organization's pre-login page (isPreLoginExtensibility when its links may
         * lead back to a login method), or a page opened from one (not the root web view, with the
         * parent's download folder).
         */
        @JvmStatic
        @JvmOverloads
        fun getWebViewIntent(context: Context?, url: String?, allowedHosts: Array<String>?, isPreLoginExtensibility: Boolean,
                             orgId: String?, orgIcUrl: String?, loginTheme: LoginTheme?, downloadDirectory: Uri? = null,
                             isRootWebView: Boolean = true): Intent =
            Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(ALLOWED_HOSTS_KEY, allowedHosts)
                .putExtra(IS_PRELOGIN_EXTENSIBILITY_KEY, isPreLoginExtensibility)
                .putExtra(IS_ROOT_WEB_VIEW_KEY, isRootWebView)
                .putExtra(PreloginInternalWebViewFragment.ORG_ID_KEY, orgId)
                .putExtra(PreloginInternalWebViewFragment.ORG_IC_URL_KEY, orgIcUrl)
                .putExtra(PreloginInternalWebViewFragment.LOGIN_THEME_KEY, loginTheme)
                .putExtra(DOWNLOAD_MANAGER_URI_KEY, downloadDirectory)

        /**
         * HTML text an organization gives (a long string deep link), titled with its name.
         */
        @JvmStatic
        fun getWebViewContentIntent(context: Context?, htmlContent: String?, allowedHosts: Array<String>?, orgId: String?,
                                    orgIcUrl: String?, loginTheme: LoginTheme?, orgName: String?): Intent =
            getWebViewIntent(context, null, allowedHosts, false, orgId, orgIcUrl, loginTheme)
                .putExtra(HTML_CONTENT_KEY, htmlContent)
                .putExtra(PreloginInternalWebViewFragment.ORG_NAME_KEY, orgName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState != null) return
        val fragment = PreloginInternalWebViewFragment.newInstance(
            intent.getStringExtra(URL_KEY),
            intent.getStringArrayExtra(ALLOWED_HOSTS_KEY),
            intent.getBooleanExtra(IS_PRELOGIN_EXTENSIBILITY_KEY, false),
            intent.getBooleanExtra(IS_ROOT_WEB_VIEW_KEY, true),
            intent.getStringExtra(PreloginInternalWebViewFragment.ORG_ID_KEY),
            intent.getStringExtra(PreloginInternalWebViewFragment.ORG_IC_URL_KEY),
            intent.getSerializableExtraCompat(PreloginInternalWebViewFragment.LOGIN_THEME_KEY, LoginTheme::class.java) ?: LoginTheme(),
            intent.getStringExtra(HTML_CONTENT_KEY),
            intent.getStringExtra(PreloginInternalWebViewFragment.ORG_NAME_KEY)
        )
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
