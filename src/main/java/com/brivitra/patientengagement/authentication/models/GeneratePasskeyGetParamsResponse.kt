/*
 * The server's passkey sign-in options; the challenge and credential ids are standard base64.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class GeneratePasskeyGetParamsResponse(
    @SerializedName("Attestation") val attestation: String? = null,
    @SerializedName("Challenge") val challenge: String? = null,
    @SerializedName("RpId") val rpId: String? = null,
    @SerializedName("Timeout") val timeout: Int? = null,
    @SerializedName("UserVerification") val userVerification: String? = null,
    @SerializedName("AllowCredentials") val allowCredentials: List<PasskeyCredentialDescriptor>? = null,
)

/**
 * A credential the prompt may offer or must not create again.
 */
data class PasskeyCredentialDescriptor(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("Type") val type: String? = null,
)
