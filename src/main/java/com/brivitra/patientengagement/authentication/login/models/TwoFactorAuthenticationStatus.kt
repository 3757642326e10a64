/*
 * The two-factor state the authenticate web service reports for a login.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

enum class TwoFactorAuthenticationStatus(val value: Int) {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Disabled(1),

    @SerializedName("2")
    NotRequired(2),

    @SerializedName("3")
    Required(3),

    @SerializedName("4")
    EnrollmentRequired(4);
}
