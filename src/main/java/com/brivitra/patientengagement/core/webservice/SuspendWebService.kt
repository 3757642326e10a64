/*
 * A web service that a coroutine runs and awaits. The setters return the service so that a caller
 * can change the request while it chains.
 */
package com.brivitra.patientengagement.core.webservice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuspendWebService<T>(private val mWebService: WebService<T>) {

    fun setUrl(url: String): SuspendWebService<T> {
        mWebService.setUrl(url)
        return this
    }

    /**
     * Sends the request on an IO thread and returns the answer, null when the answer has no body.
     * @throws ErrorResponseThrowable when the request fails.
     */
    suspend fun awaitRun(): T? = withContext(Dispatchers.IO) {
        try {
            mWebService.execute()
        } catch (e: WebServiceFailedException) {
            throw ErrorResponseThrowable(e)
        }
    }
}
