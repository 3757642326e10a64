package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a new central passkey: whether it was saved, or whether the user's
 * session had expired first.
 */
data class CreatePasskeyResponse(
    @SerializedName("Success") val success: Boolean = false,
    @SerializedName("AuthExpired") val authExpired: Boolean = false,
)
