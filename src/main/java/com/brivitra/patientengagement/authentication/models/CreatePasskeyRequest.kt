/*
 * Saves a newly created passkey with the server: the authenticator's registration response in
 * standard base64 and the name of this device.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class CreatePasskeyRequest(
    @SerializedName("RawId") val rawId: String?,
    @SerializedName("AttestationObject") val attestationObject: String?,
    @SerializedName("ClientDataJSON") val clientDataJSON: String?,
    @SerializedName("DeviceName") val deviceName: String?,
)
