/*
 * A failed web service as a coroutine caller receives it.
 */
package com.brivitra.patientengagement.core.webservice

class ErrorResponseThrowable(val exception: WebServiceFailedException) : RuntimeException(exception.message, exception) {

    /** What kind of failure this is, or null when it is none of the known kinds. */
    val networkError: IPENetworkError?
        get() = IPENetworkError.fromException(exception)
}
