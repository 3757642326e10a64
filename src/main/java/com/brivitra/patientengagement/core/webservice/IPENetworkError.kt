/*
 * The kinds of failure a web service can end with, as callers act on them.
 */
package com.brivitra.patientengagement.core.webservice

enum class IPENetworkError {
    /** The server was not reachable. */
    COULD_NOT_CONNECT,

    /** The connection failed while the request was under way. */
    NETWORK_ERROR,

    /** The server refused the request because the user is not signed in or not allowed. */
    UNAUTHENTICATED,

    /** The server holds no passkey for the user. */
    NO_PASSKEYS_FOR_USER;

    companion object {
        /**
         * The kind of a failed request: a server refusal by the error its status text names (with
         * 401 as UNAUTHENTICATED), a connection failure by its type; null for any other failure.
         */
        @JvmStatic
        fun fromException(exception: WebServiceFailedException): IPENetworkError? = when (exception.type) {
            WebServiceExceptionType.NoNetworkConnectionError -> COULD_NOT_CONNECT
            WebServiceExceptionType.WebUnknownError -> NETWORK_ERROR
            WebServiceExceptionType.WebServerError ->
                entries.firstOrNull { it.name.equals(exception.message?.trim()?.replace('-', '_'), ignoreCase = true) }
                    ?: if (exception.statusCode == 401) UNAUTHENTICATED else null
            else -> null
        }
    }
}
