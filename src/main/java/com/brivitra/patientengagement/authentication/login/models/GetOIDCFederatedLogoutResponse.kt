/*
 * The OIDC federated logout service's answer: where the identity provider logs the user out from
 * the mobile app.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

class GetOIDCFederatedLogoutResponse {
    @SerializedName("MobileLogoutUrl")
    var mobileLogoutUrl: String? = null
}
