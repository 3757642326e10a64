/*
 * The single sign-on state of the session: the SAML token the login returned, the logout URL of
 * the identity provider, and whether that logout happens in the external browser.
 */
package com.brivitra.patientengagement.authentication.login.utilities

object SamlSessionManager {

    private var samlToken: String? = null
    private var jumpLogoutUrl: String? = null
    private var isJumpLogoutExternal = false

    @JvmStatic
    fun setSamlToken(token: String?) {
        samlToken = token
    }

    @JvmStatic
    fun setJumpLogoutUrl(url: String?) {
        jumpLogoutUrl = url
    }

    /** Keeps the URL an external single sign-on started from, to log out there later. */
    @JvmStatic
    fun cacheExternalLogoutUrl(url: String?) {
        jumpLogoutUrl = url
        isJumpLogoutExternal = true
    }

    @JvmStatic
    fun clearJumpLogoutUrl() {
        jumpLogoutUrl = null
    }

    @JvmStatic
    fun markJumpLogoutExternal(isExternal: Boolean) {
        isJumpLogoutExternal = isExternal
    }
}
