/*
 * The server's answer to whether a client ID may use a named API.
 */
package com.brivitra.patientengagement.core.utilities

import com.google.gson.annotations.SerializedName

data class ValidateMyChartAPIUsageResponse(
    @SerializedName("AllowUsage") val allowUsage: Boolean? = null,
)
