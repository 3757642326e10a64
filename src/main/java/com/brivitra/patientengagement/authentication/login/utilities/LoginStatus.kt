/*
 * The outcome the authenticate web service reports for a login attempt. Gson reads it from the
 * numeric status the server sends; a status this app doesn't know reads as null.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.google.gson.annotations.SerializedName

enum class LoginStatus(val value: Int) {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Success(1),

    @SerializedName("2")
    Failed(2),

    @SerializedName("3")
    PasswordExpired(3),

    @SerializedName("4")
    SecondaryLoginPasswordChanged(4),

    @SerializedName("5")
    SecondaryLoginInvalidAuthToken(5),

    @SerializedName("6")
    SecondaryLoginDeviceInActive(6),

    @SerializedName("7")
    SecondaryLoginUnknownError(7),

    @SerializedName("8")
    SecondaryLoginDeviceNotFound(8),

    @SerializedName("9")
    SecondaryLoginDisabledByOrganization(9);
}
