package com.brivitra.patientengagement.core.mychartweb

import com.google.gson.annotations.SerializedName

/**
 * The answer to a GetMyChartUrl request: the page to open, with its session token in the URL, and
 * the hosts the web view may stay on.
 */
class GetMyChartUrlResponse {

    @SerializedName("RedirectURL")
    val redirectURL: String? = null

    @SerializedName("AllowedHosts")
    val allowedHosts: Array<String>? = null
}
