/*
 * Asks the server for passkey sign-in options before login.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class GeneratePasskeyGetParamsRequest(
    @SerializedName("AppID") val appId: String?,
    @SerializedName("DeviceID") val deviceId: String?,
    @SerializedName("LoginIdentifier") val loginIdentifier: String?,
    @SerializedName("WebsiteName") val websiteName: String?,
)
