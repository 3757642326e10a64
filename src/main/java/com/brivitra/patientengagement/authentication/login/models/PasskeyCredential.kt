/*
 * A passkey sign-in assertion as the server receives it: the credential's type and ids with the
 * authenticator's signed response, all binary values in standard base64.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PasskeyCredential(
    @SerializedName("Type") val type: String?,
    @SerializedName("Id") val id: String?,
    @SerializedName("RawId") val rawId: String?,
    @SerializedName("Response") val response: AuthenticatorAssertion?,
) : Serializable
