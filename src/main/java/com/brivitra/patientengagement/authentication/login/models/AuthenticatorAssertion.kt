/*
 * The signed part of a passkey sign-in, in standard base64; userHandle may be missing.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthenticatorAssertion(
    @SerializedName("ClientDataJSON") val clientDataJSON: String?,
    @SerializedName("AuthenticatorData") val authenticatorData: String?,
    @SerializedName("Signature") val signature: String?,
    @SerializedName("UserHandle") val userHandle: String?,
) : Serializable
