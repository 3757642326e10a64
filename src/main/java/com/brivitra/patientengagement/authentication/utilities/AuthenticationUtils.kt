package com.brivitra.patientengagement.authentication.utilities

import android.net.Uri
import java.util.UUID

/**
 * Helpers of the sign-in workflows that leave the app (SSO pages, token links).
 */
object AuthenticationUtils {

    /**
     * @return The SSO URL as the sign-in web view or browser loads it: trimmed, and with https
     * added when the organisation gave it without a scheme.
     */
    @JvmStatic
    fun toAuthenticatedUrl(url: String): String {
        val trimmed = url.trim()
        return if (Uri.parse(trimmed).scheme.isNullOrEmpty()) "https://" + trimmed.removePrefix("//") else trimmed
    }

    /**
     * @return A new random value that ties a token login to the request that started it.
     */
    @JvmStatic
    fun generateState(): String = UUID.randomUUID().toString()
}
