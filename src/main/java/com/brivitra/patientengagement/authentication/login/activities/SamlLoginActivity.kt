package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.session.IPEOrganization

/**
 * Signs in through the organisation's SAML page inside the app, as SSOLoginActivity does for OIDC.
 */
class SamlLoginActivity : SSOLoginActivity() {

    companion object {
        @JvmStatic
        fun getSamlIntent(context: Context, url: String, organization: IPEOrganization?, statusBarColor: Int): Intent =
            fill(Intent(context, SamlLoginActivity::class.java), url, organization, statusBarColor)
    }
}
