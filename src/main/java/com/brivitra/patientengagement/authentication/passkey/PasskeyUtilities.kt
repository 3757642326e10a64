/*
 * Runs passkey registration and passkey sign-in by passing data between the app's web services and
 * Android Credential Manager. For registration, createCentralPasskey gets creation options from
 * the server and turns them into Credential Manager JSON. It then asks the authenticator to make
 * the credential, turns the registration response back into a CreatePasskeyRequest and posts it.
 * For sign-in, authenticatePasskey gets request options for a phonebook entry and prompts the
 * user. It parses the returned assertion into a PasskeyCredential, posts it to the entry's
 * AuthenticatePasskey endpoint and maps every outcome to a PasskeyAuthenticationResult. Server
 * models carry binary fields as standard base64 and Credential Manager JSON uses base64url, so
 * every such field is converted in one direction on the way out and in the other on the way back.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import android.net.Uri
import android.util.Log
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.brivitra.patientengagement.authentication.BannerActionListener
import com.brivitra.patientengagement.authentication.login.models.AuthenticatorAssertion
import com.brivitra.patientengagement.authentication.login.models.PasskeyCredential
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.component.util.userContextsApi
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtilsKt.Companion.base64ToBase64Url
import com.brivitra.patientengagement.core.utilities.StringUtilsKt.Companion.base64UrlToBase64
import com.brivitra.patientengagement.core.webservice.ErrorResponseThrowable
import com.brivitra.patientengagement.core.webservice.IPENetworkError
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.JsonElement

object PasskeyUtilities {
    private const val TAG = "PasskeyUtilities"

    /**
     * Mirrors the registration JSON that Credential Manager returns; every field is nullable with
     * a default, so a missing key decodes as null instead of failing the decode.
     */
    @Serializable
    data class CreatePublicKeyCredentialResponseJson(
        val id: String? = null,
        val type: String? = null,
        val rawId: String? = null,
        val response: CreatePublicKeyCredentialResponseJsonInner? = null
    )

    @Serializable
    data class CreatePublicKeyCredentialResponseJsonInner(
        val clientDataJSON: String? = null,
        val attestationObject: String? = null,
    )

    /**
     * Mirrors the sign-in assertion JSON; only userHandle may be absent once
     * convertJsonToPasskeyCredential has validated the object.
     */
    @Serializable
    data class PasskeyCredentialResponseJson(
        val id: String? = null,
        val type: String? = null,
        val rawId: String? = null,
        val response: PasskeyCredentialResponseJsonInner? = null
    )

    @Serializable
    data class PasskeyCredentialResponseJsonInner(
        val clientDataJSON: String? = null,
        val authenticatorData: String? = null,
        val signature: String? = null,
        val userHandle: String? = null
    )

    /**
     * Returns null when type, id, rawId, clientDataJSON, authenticatorData or signature is null or
     * blank; a JSON string that cannot be parsed at all makes decodeFromString throw instead.
     */
    private fun convertJsonToPasskeyCredential(jsonRequest: String): PasskeyCredential? {
        /**
         * ignoreUnknownKeys lets the decode skip any keys beyond the modeled ones rather than
         * throwing on them.
         */
        val json = Json { ignoreUnknownKeys = true }
        val responseObj = json.decodeFromString<PasskeyCredentialResponseJson>(jsonRequest)

        /**
         * rawId is converted before the check so the blank test applies to the value that will be
         * sent.
         */
        val rawId = responseObj.rawId.base64UrlToBase64()
        if (responseObj.type.isNullOrBlank() || responseObj.id.isNullOrBlank() || rawId.isNullOrBlank()
            || responseObj.response?.clientDataJSON.isNullOrBlank() || responseObj.response?.authenticatorData.isNullOrBlank()
            || responseObj.response?.signature.isNullOrBlank()) return null

        /**
         * userHandle is not part of the blank check, so it is passed through as whatever the
         * conversion yields, including null.
         */
        return PasskeyCredential(
            responseObj.type,
            responseObj.id,
            rawId,
            AuthenticatorAssertion(
                responseObj.response?.clientDataJSON.base64UrlToBase64(),
                responseObj.response?.authenticatorData.base64UrlToBase64(),
                responseObj.response?.signature.base64UrlToBase64(),
                responseObj.response?.userHandle.base64UrlToBase64()
            )
        )
    }

    /**
     * Builds the request-options JSON for a sign-in prompt; null fields are left out entirely
     * rather than written as JSON null.
     */
    private fun convertPasskeyGetRequestToJson(request: GeneratePasskeyGetParamsResponse): String {
        val jsonString = buildJsonObject {
            putIfNotNull("attestation", request.attestation)
            // The server sends the challenge as standard base64, while the Credential Manager JSON
            // expects base64url, so characters are remapped before it is written.
            putIfNotNull("challenge", request.challenge.base64ToBase64Url())
            putIfNotNull("rpId", request.rpId)
            putIfNotNull("timeout", request.timeout)
            putIfNotNull("userVerification", request.userVerification)
            // allowCredentials is always written, and it is an empty array when the server list is
            // null or empty.
            putJsonArray("allowCredentials") {
                request.allowCredentials?.forEach {
                    addJsonObject {
                        putIfNotNull("id", it.id.base64ToBase64Url())
                        putIfNotNull("type", it.type)
                    }
                }
            }
        }.toString()
        return jsonString
    }

    /**
     * Unlike the sign-in path, nothing is checked for blanks here, so null fields reach
     * CreatePasskeyRequest as they are; the device name from applicationApi goes with them.
     */
    private fun convertJsonToCreatePasskeyRequest(jsonRequest: String): CreatePasskeyRequest {
        val json = Json { ignoreUnknownKeys = true }
        val responseObj = json.decodeFromString<CreatePublicKeyCredentialResponseJson>(jsonRequest)

        return CreatePasskeyRequest(
            responseObj.rawId.base64UrlToBase64(),
            responseObj.response?.attestationObject.base64UrlToBase64(),
            responseObj.response?.clientDataJSON.base64UrlToBase64(),
            applicationApi?.deviceName
        )
    }

    /**
     * Builds the creation-options JSON; authenticatorSelection, rp and user are always written as
     * objects, and they are empty objects when their source is null.
     */
    private fun convertPasskeyCreateRequestToJson(request: GeneratePasskeyCreateParamsResponse): String {
        val jsonString = buildJsonObject {
            putIfNotNull("attestation", request.attestation)
            putJsonObject("authenticatorSelection") {
                putIfNotNull("authenticatorAttachment", request.authenticatorSelectionParams?.authenticatorAttachment)
                putIfNotNull("requireResidentKey", request.authenticatorSelectionParams?.requireResidentKey)
                putIfNotNull("residentKey", request.authenticatorSelectionParams?.residentKey)
                putIfNotNull("userVerification", request.authenticatorSelectionParams?.userVerification)
            }
            // The challenge gets the same base64 to base64url remap as in the sign-in options.
            putIfNotNull("challenge", request.challenge.base64ToBase64Url())
            putJsonArray("excludeCredentials") {
                request.excludeCredentials?.forEach {
                    addJsonObject {
                        // Excluded credential ids are binary, so each one is remapped to base64url
                        // like the challenge.
                        putIfNotNull("id", it.id.base64ToBase64Url())
                        putIfNotNull("type", it.type)
                    }
                }
            }
            // Each entry pairs a credential type with an algorithm number as the server supplies
            // it, with no filtering here.
            putJsonArray("pubKeyCredParams") {
                request.publicKeyCredParams?.forEach {
                    addJsonObject {
                        putIfNotNull("type", it.type)
                        putIfNotNull("alg", it.alg)
                    }
                }
            }
            putJsonObject("rp") {
                putIfNotNull("id", request.relyingParty?.id)
                putIfNotNull("name", request.relyingParty?.name)
            }
            putIfNotNull("timeout", request.timeout)
            putJsonObject("user") {
                // The user id is a binary handle, so it is remapped to base64url too; a null user
                // leaves the key out.
                putIfNotNull("id", request.user?.id.base64ToBase64Url())
                putIfNotNull("name", request.user?.name)
                putIfNotNull("displayName", request.user?.displayName)
            }
        }.toString()
        return jsonString
    }

    /**
     * The three overloads write a key only for a non-null value; put returns the element the key
     * held before, which callers ignore.
     */
    private fun JsonObjectBuilder.putIfNotNull(key: String, value: String?): JsonElement? {
        return value?.let { put(key, it) }
    }

    private fun JsonObjectBuilder.putIfNotNull(key: String, value: Int?): JsonElement? {
        return value?.let { put(key, it) }
    }

    private fun JsonObjectBuilder.putIfNotNull(key: String, value: Boolean?): JsonElement? {
        return value?.let { put(key, it) }
    }

    /**
     * A null service result maps to FAILURE; success is checked before authExpired, so a response
     * with both set counts as SUCCESS.
     */
    private suspend fun saveCentralPasskey(userContext: UserContext, passkeyRequest: CreatePasskeyRequest): IAuthenticationComponentAPI.PasskeyCreationResult {
        val service = BannerActionListener.getWebServiceApi().createPasskey(userContext, passkeyRequest)
        val response = service.awaitRun() ?: return IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        if (response.success) return IAuthenticationComponentAPI.PasskeyCreationResult.SUCCESS
        if (response.authExpired) return IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION
        return IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
    }

    @JvmStatic
    suspend fun createCentralPasskey(activity: Activity, userContext: UserContext) : IAuthenticationComponentAPI.PasskeyCreationResult = coroutineScope {
        // Only an explicit false stops the flow; a null authenticationApi lets registration
        // continue.
        if (authenticationApi?.isCentralPasskeyLoginAvailable == false) return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        val createPasskeyParams = generatePasskeyCreateRequest(userContext) ?: return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        // An expired session is reported before any authenticator prompt is shown.
        if (createPasskeyParams.authExpired) return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION
        val createPasskeyParamsJson = convertPasskeyCreateRequestToJson(createPasskeyParams)

        // A new CredentialManagerHandler bound to the given activity is made for each call; a
        // cancelled or failed prompt comes back as null and maps to FAILURE.
        val createPasskeyResponse: CreatePublicKeyCredentialResponse = createPasskeyOnAuthenticator(CredentialManagerHandler(activity), createPasskeyParamsJson) ?: return@coroutineScope IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE
        val passkeyRequest = convertJsonToCreatePasskeyRequest(createPasskeyResponse.registrationResponseJson)

        return@coroutineScope saveCentralPasskey(userContext, passkeyRequest)
    }

    /**
     * Returns the server's creation options for the signed-in user context, or null when the
     * service yields nothing.
     */
    private suspend fun generatePasskeyCreateRequest(userContext: UserContext): GeneratePasskeyCreateParamsResponse? {
        val service = BannerActionListener.getWebServiceApi().generatePasskeyCreateParams(userContext)
        return service.awaitRun()
    }

    /**
     * A null phonebook entry gives null at once, before any request is built; the request carries
     * the app id, device id, optional login identifier and the entry's website name.
     */
    internal suspend fun generatePasskeyGetRequest(phonebookEntry: IPEPhonebookEntry?, loginIdentifier: String?): GeneratePasskeyGetParamsResponse? {
        if(phonebookEntry == null) return null
        val request = GeneratePasskeyGetParamsRequest(applicationApi?.applicationId,
            applicationApi?.deviceUId, loginIdentifier, phonebookEntry.websiteName)

        // No user context is passed because this runs before login; for a base URL B the path
        // becomes B_2025/Passkey/GeneratePasskeyGetParams.
        val service = BannerActionListener.getWebServiceApi().generatePasskeyGetParams(null, request)
            .setUrl(Uri.Builder().encodedPath(phonebookEntry.getUrl()+"_2025").appendEncodedPath("Passkey/GeneratePasskeyGetParams").toString())
        return service.awaitRun()
    }

    internal suspend fun authenticatePasskeyOnAuthenticator(credentialManagerHandler: CredentialManagerHandler, requestJson: String): GetCredentialResponse? {
        return try {
            // Any throwable from the prompt is logged and turned into null, so the caller only
            // sees that no credential came back.
            credentialManagerHandler.getPasskey(requestJson)
        } catch (e: GetCredentialException) {
            Log.d(TAG, "Error: ${e.errorMessage} w type: ${e.type} w obj: $e")
            null
        } catch (e: Throwable) {
            Log.d(TAG, "Error: ${e.message}")
            null
        }
    }

    /**
     * Creates a new central passkey to use for logging in by generating a passkey using credential manager.
     * @param createPasskeyRequestJson json supplied by the result to our [generatePasskeyCreateRequest] call
     */
    private suspend fun createPasskeyOnAuthenticator(credentialManagerHandler: CredentialManagerHandler, createPasskeyRequestJson: String): CreatePublicKeyCredentialResponse? {
        // Follows the same policy as the sign-in prompt: exceptions are logged at debug level and
        // the caller receives null.
        return try {
            credentialManagerHandler.createPasskey(createPasskeyRequestJson)
        } catch (e: CreateCredentialException) {
            Log.d(TAG, "Error: ${e.errorMessage} w type: ${e.type} w obj: $e")
            null
        } catch (e: Throwable) {
            Log.d(TAG, "Error: ${e.message}")
            null
        }
    }

    /**
     * Checks if any kind of passkey login is available on this device.
     */
    @JvmStatic
    fun isAnyPasskeyLoginAvailable(): Boolean {
        // A null authenticationApi, or a null flag, counts as not available for that kind of
        // passkey.
        return (authenticationApi?.isLocalPasskeyLoginAvailable?: false) || (authenticationApi?.isCentralPasskeyLoginAvailable?: false)
    }

    /**
     * True only when applicationApi exists and isSelfSubmittedApp is explicitly false.
     */
    private fun isPasskeyLoginAvailablePreLogin(): Boolean = applicationApi?.isSelfSubmittedApp == false

    /**
     * Success alone carries data: the verified credential and the value returned by the
     * authenticate service.
     */
    sealed class PasskeyAuthenticationResult {
        data class Success(val passkeyCredential: PasskeyCredential, val sessionAffinityCookie: String?) : PasskeyAuthenticationResult()
        data object UnknownError : PasskeyAuthenticationResult()
        data object NetworkError : PasskeyAuthenticationResult()
        data object NoPasskeysError : PasskeyAuthenticationResult()
        data object NotAllowedError : PasskeyAuthenticationResult()
        data object PromptError : PasskeyAuthenticationResult()
        data object CredentialError : PasskeyAuthenticationResult()
    }

    /**
     * Authenticate using a passkey through Credential manager.
     */
    suspend fun authenticatePasskey(
        phonebookEntry: IPEPhonebookEntry,
        activity: Activity,
        onFoundPasskeys: (isAuthExpired: Boolean) -> Unit,
        loginIdentifier: String? = null
    ): PasskeyAuthenticationResult = coroutineScope {
        // The result of the whole if/else chain is the value of coroutineScope, so every branch
        // has to end in a PasskeyAuthenticationResult.
        if (!isPasskeyLoginAvailablePreLogin()) PasskeyAuthenticationResult.UnknownError
        else {
            // Without a login identifier only the options are fetched. With one, the user-context
            // lookup and the options fetch run at the same time, and onFoundPasskeys is told about
            // auth expiry before the options are awaited.
            val getPasskeyParams = if (loginIdentifier == null) {
                async { PasskeyUtilities.generatePasskeyGetRequest(phonebookEntry, null) }
            } else {
                val isAuthExpiredDeferred = async { userContextsApi?.getUserContext(phonebookEntry)?.isAuthExpired }
                val getPasskeyParamsDeferred = async { PasskeyUtilities.generatePasskeyGetRequest(phonebookEntry, loginIdentifier) }
                // A missing user context or missing flag is treated as expired, so the callback
                // gets true.
                onFoundPasskeys(isAuthExpiredDeferred.await() ?: true)
                getPasskeyParamsDeferred
            }
            // A null or blank result here ends the flow as UnknownError before any prompt is
            // shown.
            val request = getPasskeyParams.await()
            if (request == null) {
                PasskeyAuthenticationResult.UnknownError
            } else {
                val getPasskeyParamsJson = PasskeyUtilities.convertPasskeyGetRequestToJson(request)
                val credentialManagerResponse =
                    PasskeyUtilities.authenticatePasskeyOnAuthenticator(CredentialManagerHandler(activity), getPasskeyParamsJson)
                if (credentialManagerResponse == null) {
                    PasskeyAuthenticationResult.PromptError
                } else {
                    // The credential is read as a PublicKeyCredential to get its assertion JSON;
                    // an assertion missing a required field gives UnknownError.
                    val passkeyCredential = PasskeyUtilities.convertJsonToPasskeyCredential((credentialManagerResponse.credential as PublicKeyCredential).authenticationResponseJson)
                    if (passkeyCredential == null) {
                        PasskeyAuthenticationResult.UnknownError
                    } else {
                        // This request goes to the entry's plain URL, without the _2025 suffix
                        // used when fetching options.
                        val service = BannerActionListener.getWebServiceApi().authenticatePasskey(null, passkeyCredential)
                            .setUrl(Uri.Builder().encodedPath(phonebookEntry.getUrl()).appendEncodedPath("Passkey/AuthenticatePasskey").toString())
                        try {
                            // The value the service returns becomes the session affinity cookie in
                            // the Success result.
                            PasskeyAuthenticationResult.Success(passkeyCredential, service.awaitRun())
                        } catch (ex: ErrorResponseThrowable) {
                            // Server error codes map to results: no passkeys for the user becomes
                            // NoPasskeysError, unauthenticated becomes NotAllowedError, and both
                            // connection failures become NetworkError.
                            when (ex.networkError) {
                                IPENetworkError.NO_PASSKEYS_FOR_USER -> PasskeyAuthenticationResult.NoPasskeysError
                                IPENetworkError.UNAUTHENTICATED -> PasskeyAuthenticationResult.NotAllowedError
                                IPENetworkError.COULD_NOT_CONNECT -> PasskeyAuthenticationResult.NetworkError
                                IPENetworkError.NETWORK_ERROR -> PasskeyAuthenticationResult.NetworkError
                                else -> PasskeyAuthenticationResult.UnknownError
                            }
                        } catch (ex: RuntimeException) {
                            // Other runtime exceptions are sorted by their text. If the text
                            // contains the FIDO ErrorCode prefix, the part after it decides the
                            // result: for example "...ErrorCode: UNKNOWN_ERR" gives
                            // CredentialError. Any other code, or no prefix at all, gives
                            // PromptError.
                            val exceptionString = ex.toString()
                            val prefix = "com.google.android.gms.fido.fido2.api.common.ErrorCode: "
                            if (!exceptionString.contains(prefix)) {
                                PasskeyAuthenticationResult.PromptError
                            } else {
                                when (exceptionString.substringAfter(prefix, "")) {
                                    "UNKNOWN_ERR" -> PasskeyAuthenticationResult.CredentialError
                                    else -> PasskeyAuthenticationResult.PromptError
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
