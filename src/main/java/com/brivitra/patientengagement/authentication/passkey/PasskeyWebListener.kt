/*
 * Bridges passkey requests from a web page in a WebView to the Credential Manager. Page script
 * calls onPasskeyRequest through the JavaScript interface that init registers. The request is
 * checked on the UI thread, then sent to a create or get flow on the supplied coroutine scope.
 * Each flow calls CredentialManagerHandler and turns its result into a reply. Replies and errors
 * go back to the page by evaluating a script asset with the reply JSON inserted. The
 * havePendingRequest flag is shared across these steps.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException

import com.brivitra.patientengagement.core.component.util.applicationApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PasskeyWebListener(
    private val _webView: WebView,
    private val _activity: Activity,
    private val _coroutineScope: CoroutineScope
) {
    // used to track that we have an in-progress request. Do not make concurrent requests.
    private var havePendingRequest = false

    init {
        // Registers this object under the name AndroidPasskeyWebListener, so page scripts can
        // reach its @JavascriptInterface methods; WebView exposes a newly added interface only to
        // pages loaded after this call.
        _webView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME)
    }

    private val _credentialManagerHandler = CredentialManagerHandler(_activity)

    /**
     * WebView calls this on a background thread, not the UI thread. It proceeds only when
     * applicationApi is non-null and isSelfSubmittedApp is exactly false; a null applicationApi
     * gives null != false, which is true, so the request is refused with an empty type.
     */
    @JavascriptInterface
    fun onPasskeyRequest(jsonData: String?) {
        // this is intended to be called by bridged javascript/web code that intercepted a passkey request
        if (applicationApi?.isSelfSubmittedApp != false) {
            postErrorMessage("Passkeys not allowed.", "")
            return
        }
        if (jsonData == null) {
            postErrorMessage("No request options passed.", "")
            return
        }

        // now delegate to credential manager API
        _activity.runOnUiThread {
            // WebView.url is read on the UI thread here. A null URL becomes Uri.EMPTY, whose
            // scheme is null, so the https check below rejects it.
            val sourceOrigin = _webView.url?.let {
            Uri.parse(it)
            } ?: Uri.EMPTY

            onPasskeyRequestInternal(jsonData, sourceOrigin)
        }
    }

    /**
     * Example: msg {"type":"get","request":"..."} yields type get and launches handleGetFlow with
     * the request text.
     */
    private fun onPasskeyRequestInternal(
        msg: String,
        sourceOrigin: Uri
    ) {
        // start an async passkey request using raw json
        // make sure we don't make multiple concurrent requests
        val type: String
        val request: String
        try {
            val json = JSONObject(msg)
            type = json.getString(TYPE_KEY)
            request = json.getString(REQUEST_KEY)
        } catch (e: JSONException) {
            postErrorMessage("Incorrect request JSON.", "")
            return
        }

        if (havePendingRequest) {
            postErrorMessage("request already in progress", type)
            return
        }

        // Only https origins go on; the scheme is lowercased first, so HTTPS passes, while http or
        // a missing scheme is refused.
        if (sourceOrigin.scheme?.lowercase() != "https") {
            postErrorMessage("WebAuthn not permitted for current URL", type)
            return
        }

        // Set before launching; reportFailure clears it for an unknown type, and each flow clears
        // it when it starts.
        havePendingRequest = true
        if (type == CREATE_UNIQUE_KEY) {
            _coroutineScope.launch {
                handleCreateFlow(request)
            }
        } else if(type == GET_UNIQUE_KEY) {
            _coroutineScope.launch {
                handleGetFlow(request)
            }
        } else {
            reportFailure("Incorrect request JSON.", type)
        }
    }

    /**
     * A result that is not a CreatePublicKeyCredentialResponse fails the cast and lands in the
     * Throwable branch, which sends a failure reply of type create.
     */
    private suspend fun handleCreateFlow(request: String) {
        try {
            havePendingRequest = false
            val result = _credentialManagerHandler.createPasskey(request)
            val response = result as CreatePublicKeyCredentialResponse
            // send response back to web form
            val replyData = JSONArray(listOf("success", JSONObject(response.registrationResponseJson), CREATE_UNIQUE_KEY)).toString()
            replyToPasskeyRequest(replyData)
        } catch (e: CreateCredentialException) {
            // parse and pass on the error message from credential manager
            reportFailure("Error: ${e.errorMessage} w type: ${e.type} w obj: $e", CREATE_UNIQUE_KEY)
        } catch (t: Throwable) {
            reportFailure("Error: ${t.message}", CREATE_UNIQUE_KEY)
        }
    }

    /**
     * Mirrors the create flow: the credential must be a PublicKeyCredential, and its
     * authenticationResponseJson is parsed and sent as the success payload of type get.
     */
    private suspend fun handleGetFlow(request: String) {
        try {
            havePendingRequest = false
            val result = _credentialManagerHandler.getPasskey(request)
            val response = result as GetCredentialResponse
            val replyData =
                JSONArray(
                    listOf(
                        "success",
                        JSONObject((response.credential as PublicKeyCredential).authenticationResponseJson),
                        GET_UNIQUE_KEY
                    )
                ).toString()
            replyToPasskeyRequest(replyData)
        } catch (e: GetCredentialException) {
            // parse and pass on the error message from credential manager
            reportFailure("Error: ${e.errorMessage} w type: ${e.type} w obj: $e", GET_UNIQUE_KEY)
        } catch (t: Throwable) {
            reportFailure("Error: ${t.message}", GET_UNIQUE_KEY)
        }
    }

    /**
     * Every reply to the page is a three-element JSON array of status, payload and type; for
     * example postErrorMessage("No request options passed.", "") sends ["error","No request
     * options passed.",""].
     */
    private fun postErrorMessage(errorMessage: String, type: String) {
        Log.i(TAG, "Sending error message back to the page via replyChannel $errorMessage")
        val failureMessage =
            JSONArray(listOf("error", errorMessage, type)).toString()
        replyToPasskeyRequest(failureMessage)
    }

    /**
     * Reads the reply script asset on each call and replaces every occurrence of the text
     * jsonString with the reply, after escaping its single quotes with a backslash. If the asset
     * cannot be read, the error is only logged and the page gets no reply.
     */
    private fun replyToPasskeyRequest(jsonString: String) {
        runCatching {
            _activity.applicationContext.assets.open(
                REPLY_TO_PASSKEY_REQUEST_FILE
            ).bufferedReader().use { it.readText() }
        }.onSuccess { javaScript ->
            // WebView takes calls on the UI thread only; errors found in onPasskeyRequest are sent
            // from the bridge's background thread.
            _activity.runOnUiThread {
                _webView.evaluateJavascript(
                    javaScript.replace(JSON_STRING_KEY, jsonString.replace("'", "\\'")),
                    null
                )
            }
        }.onFailure { t ->
            Log.e(TAG,"Encountered unexpected error injecting javascript", t)
        }
    }

    /**
     * Unlike postErrorMessage, this also clears the pending flag, so it is used for failures after
     * a request was accepted.
     */
    private fun reportFailure(reason: String, type: String) {
        havePendingRequest = false
        postErrorMessage("$reason", type)
    }

    /**
     * Evaluates the override script asset only in the page loaded now, so a newly loaded page
     * needs another call; failures are only logged.
     */
    fun injectPasskeyApiOverrides() {
        runCatching {
            _activity.applicationContext.assets.open(
                OVERRIDE_BROWSER_PASSKEY_APIS_FILE
            ).bufferedReader().use { it.readText() }
        }.onSuccess { javaScript ->
            // now inject into the current page
            _webView.evaluateJavascript(javaScript, null)
        }.onFailure { t ->
            // log failures so this is debuggable.
            Log.e(TAG, "Encountered unexpected error injecting javascript", t)
        }
    }

    companion object {
        const val JAVASCRIPT_INTERFACE_NAME = "AndroidPasskeyWebListener"
        const val REPLY_TO_PASSKEY_REQUEST_FILE = "js/ReplyToPasskeyRequest.js"
        const val OVERRIDE_BROWSER_PASSKEY_APIS_FILE = "js/OverrideBrowserPasskeyApis.js"
        const val TAG = "PasskeyWebListener"
        /**
         * Placeholder text in the reply script that is replaced by the reply JSON.
         */
        const val JSON_STRING_KEY = "jsonString"
        /**
         * Keys read from the request JSON; the type value is compared against create and get.
         */
        const val TYPE_KEY = "type"
        const val REQUEST_KEY = "request"
        const val CREATE_UNIQUE_KEY = "create"
        const val GET_UNIQUE_KEY = "get"
    }
}
