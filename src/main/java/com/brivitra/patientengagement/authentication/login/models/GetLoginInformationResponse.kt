package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.google.gson.annotations.SerializedName

/**
 * The organization's login information as the server answers it, kept in the organization login
 * cache per organization and language.
 */
class GetLoginInformationResponse {
    /** The names of the pre-login features the organization turned on (SupportedPreloginFeatures). */
    @SerializedName("PreloginFeatures")
    var preloginFeatures: List<String>? = null

    @SerializedName("LoginMethods")
    var loginMethods: List<LoginMethod>? = null

    @SerializedName("LoginFeatures")
    var loginFeatures: List<LoginFeature>? = null

    @SerializedName("UsernameLabel")
    var usernameLabel: String? = null

    @SerializedName("PasswordLabel")
    var passwordLabel: String? = null

    @SerializedName("InfoBannerText")
    var infoBannerText: String? = null

    @SerializedName("MoreInfoEpicHttp")
    var moreInfoEpicHttp: String? = null

    @SerializedName("IsBannerWarning")
    var isBannerWarning: Boolean = false
}
