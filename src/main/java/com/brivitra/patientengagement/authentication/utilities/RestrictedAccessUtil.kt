/*
 * Restricted access: what an organization lets someone see before logging in, with a token it
 * gave this device for that purpose. The tokens are kept per organization and token type.
 */
package com.brivitra.patientengagement.authentication.utilities

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.component.util.applicationApi

object RestrictedAccessUtil {
    private const val PREFS_NAME = "RestrictedAccessTokens"

    private fun key(type: RestrictedAccessTokenType, orgId: String) = "$orgId#${type.name}"

    /**
     * @return True when the organization gave this device a restricted access token of the type.
     */
    @JvmStatic
    fun isRestricted(type: RestrictedAccessTokenType, orgId: String): Boolean {
        val context = applicationApi?.appContext ?: return false
        return !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key(type, orgId), null).isNullOrBlank()
    }
}
