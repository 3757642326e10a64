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

    fun addParameter(name: String?, value: Any?): IWebService<T>

    fun setRequestProcessor(requestProcessor: IWebRequestProcessor?)

    fun setResponseProcessor(responseProcessor: IWebResponseProcessor<T>?)

    fun setCompleteListener(listener: OnWebServiceCompleteListener<T>?): IWebService<T>

    fun setErrorListener(listener: OnWebServiceErrorListener?): IWebService<T>

    /**
     * Gives up on the answer after this many milliseconds.
     */
    fun setTimeout(timeoutMillis: Int): IWebService<T>

    /**
     * Whether the request is sent from a background thread when it is run.
     */
    fun setIsThreaded(isThreaded: Boolean)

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
