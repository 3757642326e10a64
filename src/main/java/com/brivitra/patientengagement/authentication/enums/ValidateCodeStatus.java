package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a ValidateCode request.
 */
public enum ValidateCodeStatus {
    @SerializedName("0")
    Unknown,

    @SerializedName("1")
    Success,

    @SerializedName("2")
    InvalidCode,

    @SerializedName("3")
    ExpiredCode,

    @SerializedName("4")
    TooManyAttempts
}
