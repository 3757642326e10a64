/*
 * String conversions written as Kotlin extensions. Binary values travel as standard base64 in the
 * server models and as base64url in WebAuthn JSON; these convert one form into the other.
 */
package com.brivitra.patientengagement.core.utilities

class StringUtilsKt {
    companion object {
        /**
         * Standard base64 to base64url: '+' becomes '-', '/' becomes '_' and the '=' padding is
         * dropped. Null stays null.
         */
        fun String?.base64ToBase64Url(): String? =
            this?.replace('+', '-')?.replace('/', '_')?.trimEnd('=')

        /**
         * Base64url to standard base64: '-' becomes '+', '_' becomes '/' and the '=' padding is
         * put back. Null stays null.
         */
        fun String?.base64UrlToBase64(): String? {
            val base64 = this?.replace('-', '+')?.replace('_', '/') ?: return null
            return base64 + "=".repeat((4 - base64.length % 4) % 4)
        }
    }
}
