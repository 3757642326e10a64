/*
 * SAML sign-in of an organization. Its login methods name the SAML sign-in as epichttp links:
 * epichttp://saml?samlurl=... signs in inside the app, epichttp://samlexternal?samlurl=... in the
 * browser, and epichttp://samllogout?... ends a SAML session (not a way to log in).
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod

class SamlLoginActivity : AppCompatActivity() {

    companion object {
        private fun hostOf(uri: String?): String? = uri?.let { Uri.parse(it).host }

        @JvmStatic
        fun isUriForInternalSaml(uri: Uri?): Boolean = uri?.host.equals("saml", ignoreCase = true)

        @JvmStatic
        fun isUriForExternalSaml(uri: String?): Boolean = hostOf(uri).equals("samlexternal", ignoreCase = true)

        @JvmStatic
        fun isUriForSamlLogout(uri: String?): Boolean = hostOf(uri).equals("samllogout", ignoreCase = true)

        /**
         * A SAML logout link is listed with the login methods but is no way to log in.
         */
        @JvmStatic
        fun shouldHideSamlLoginMethod(method: LoginMethod): Boolean = isUriForSamlLogout(method.uri)
    }
}
