package com.brivitra.patientengagement.core.webservice

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * A request to a web service of the organisation's server. It is set up, given its listeners and
 * then run; the answer reaches one of the listeners on the main thread.
 */
interface IWebService<T> {

    fun setUrl(url: String?)

    fun setUserAgent(userAgent: String?)

    fun setAuthorization(authorization: String?)

    fun addHeader(name: String?, value: String?)

    fun addParameter(name: String?, value: Any?)

    fun setRequestProcessor(requestProcessor: IWebRequestProcessor?)

    fun setResponseProcessor(responseProcessor: IWebResponseProcessor<T>?)

    fun setCompleteListener(listener: OnWebServiceCompleteListener<T>?): IWebService<T>

    fun setErrorListener(listener: OnWebServiceErrorListener?): IWebService<T>

    /**
     * Sends the request in the background.
     */
    fun run()

    /**
     * Runs the request and suspends until it is answered; a failed request gives null. The
     * listeners set before are replaced.
     */
    suspend fun awaitRun(): T? = suspendCancellableCoroutine { continuation ->
        setCompleteListener { result -> if (continuation.isActive) continuation.resume(result) }
        setErrorListener { if (continuation.isActive) continuation.resume(null) }
        run()
    }
}
