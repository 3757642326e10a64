/*
 * URL helpers of the login screens.
 */
package com.brivitra.patientengagement.authentication.utilities

object AuthenticationUtils {

    /**
     * The URL as a web page is opened with: trimmed, and given https when it names no scheme.
     */
    @JvmStatic
    fun normalizeUrl(url: String): String {
        val trimmed = url.trim()
        return if (trimmed.contains("://")) trimmed else "https://$trimmed"
    }
}
