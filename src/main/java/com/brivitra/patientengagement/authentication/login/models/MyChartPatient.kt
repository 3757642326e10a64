/*
 * A person whose record the signed-in user can see, as the authenticate web service describes
 * them: name, account and the security points the user holds for them.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

open class MyChartPatient {
    @SerializedName("AccountID")
    var accountId: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Nickname")
    var nickname: String? = null

    @SerializedName("SecurityPoints")
    var securityPoints: List<String>? = null

    open fun hasSecurityPoint(feature: String): Boolean {
        return securityPoints?.any { it.equals(feature, ignoreCase = true) } ?: false
    }
}
