package com.brivitra.patientengagement.core.mychartweb

import com.google.gson.annotations.SerializedName

/**
 * The answer to a GetLoginToken request: the jump URL carrying the token, and the organisation it
 * leads to.
 */
class GetLoginTokenResponse {

    @SerializedName("RedirectURL")
    val redirectURL: String = ""

    @SerializedName("SupportsMobileTokenJump")
    private val supportsMobileTokenJump: Boolean = false

    @SerializedName("CELocationHSI")
    private val ceLocationHSI: String? = null

    @SerializedName("CELocationID")
    private val ceLocationId: String? = null

    fun doesSupportMobileTokenJump(): Boolean = supportsMobileTokenJump

    fun getCELocationHSI(): String? = ceLocationHSI

    fun getCELocationId(): String? = ceLocationId
}
