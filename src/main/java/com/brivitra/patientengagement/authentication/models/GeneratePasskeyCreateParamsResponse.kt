/*
 * The server's options for creating a passkey; the challenge, the user id and credential ids are
 * standard base64.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class GeneratePasskeyCreateParamsResponse(
    @SerializedName("Attestation") val attestation: String? = null,
    @SerializedName("AuthenticatorSelection") val authenticatorSelectionParams: AuthenticatorSelectionParams? = null,
    @SerializedName("Challenge") val challenge: String? = null,
    @SerializedName("ExcludeCredentials") val excludeCredentials: List<PasskeyCredentialDescriptor>? = null,
    @SerializedName("PubKeyCredParams") val publicKeyCredParams: List<PublicKeyCredentialParameter>? = null,
    @SerializedName("Rp") val relyingParty: RelyingParty? = null,
    @SerializedName("Timeout") val timeout: Int? = null,
    @SerializedName("User") val user: PasskeyUser? = null,
    /** True when the session is too old to create a passkey without logging in again. */
    @SerializedName("AuthExpired") val authExpired: Boolean = false,
) {
    data class AuthenticatorSelectionParams(
        @SerializedName("AuthenticatorAttachment") val authenticatorAttachment: String? = null,
        @SerializedName("RequireResidentKey") val requireResidentKey: Boolean? = null,
        @SerializedName("ResidentKey") val residentKey: String? = null,
        @SerializedName("UserVerification") val userVerification: String? = null,
    )

    data class PublicKeyCredentialParameter(
        @SerializedName("Type") val type: String? = null,
        @SerializedName("Alg") val alg: Int? = null,
    )

    data class RelyingParty(
        @SerializedName("Id") val id: String? = null,
        @SerializedName("Name") val name: String? = null,
    )

    data class PasskeyUser(
        @SerializedName("Id") val id: String? = null,
        @SerializedName("Name") val name: String? = null,
        @SerializedName("DisplayName") val displayName: String? = null,
    )
}
