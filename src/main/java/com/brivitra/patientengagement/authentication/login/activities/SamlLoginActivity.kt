package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.session.IPEOrganization

/**
 * Signs in through the organisation's SAML page inside the app, as SSOLoginActivity does for OIDC.
 */
class SamlLoginActivity : SSOLoginActivity() {

    companion object {
        @JvmStatic
        fun getSamlIntent(context: Context, url: String, organization: IPEOrganization?, statusBarColor: Int): Intent =
            fill(Intent(context, SamlLoginActivity::class.java), url, organization, statusBarColor)

        private fun hostOf(uri: String?): String? = uri?.let { Uri.parse(it).host }

        /** An epichttp://saml?samlurl=... link signs in inside the app. */
        @JvmStatic
        fun isUriForInternalSaml(uri: Uri?): Boolean = uri?.host.equals("saml", ignoreCase = true)

        /** An epichttp://samlexternal?samlurl=... link signs in in the browser. */
        @JvmStatic
        fun isUriForExternalSaml(uri: String?): Boolean = hostOf(uri).equals("samlexternal", ignoreCase = true)

        /** An epichttp://samllogout?... link ends a SAML session. */
        @JvmStatic
        fun isUriForSamlLogout(uri: String?): Boolean = hostOf(uri).equals("samllogout", ignoreCase = true)

        /** A SAML logout link is listed with the login methods but is no way to log in. */
        @JvmStatic
        fun shouldHideSamlLoginMethod(method: LoginMethod): Boolean = isUriForSamlLogout(method.uri)
    }
}
