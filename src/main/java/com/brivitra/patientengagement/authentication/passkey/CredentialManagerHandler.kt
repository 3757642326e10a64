/*
 * Runs the system passkey prompts through the Credential Manager for one activity. Both calls
 * suspend until the user finishes the prompt and throw the Credential Manager's exceptions when it
 * fails or is cancelled.
 */
package com.brivitra.patientengagement.authentication.passkey

import android.app.Activity
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption

class CredentialManagerHandler(private val activity: Activity) {
    private val credentialManager = CredentialManager.create(activity)

    /**
     * Creates a passkey from the server's WebAuthn creation options (JSON).
     */
    suspend fun createPasskey(requestJson: String): CreatePublicKeyCredentialResponse {
        val request = CreatePublicKeyCredentialRequest(requestJson)
        return credentialManager.createCredential(activity, request) as CreatePublicKeyCredentialResponse
    }

    /**
     * Signs in with a passkey matching the server's WebAuthn request options (JSON).
     */
    suspend fun getPasskey(requestJson: String): GetCredentialResponse {
        val request = GetCredentialRequest(listOf(GetPublicKeyCredentialOption(requestJson)))
        return credentialManager.getCredential(activity, request)
    }
}
