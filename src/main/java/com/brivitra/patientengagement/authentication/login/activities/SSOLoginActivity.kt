/*
 * OpenID Connect sign-in of an organization. Its login methods name it as epichttp links:
 * epichttp://oidcinternal?oidcurl=... signs in inside the app, epichttp://oidcexternal?oidcurl=...
 * in the browser.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity

class SSOLoginActivity : AppCompatActivity() {

    companion object {
        private fun hostOf(uri: String?): String? = uri?.let { Uri.parse(it).host }

        @JvmStatic
        fun isUriForInternalOidcLogin(uri: String?): Boolean = hostOf(uri).equals("oidcinternal", ignoreCase = true)

        @JvmStatic
        fun isUriForExternalOidcLogin(uri: String?): Boolean = hostOf(uri).equals("oidcexternal", ignoreCase = true)
    }
}
