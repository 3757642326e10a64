package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a SendCode request.
 */
public enum SendCodeStatus {
    @SerializedName("0")
    Unknown,

    @SerializedName("1")
    Success,

    @SerializedName("2")
    Failed,

    @SerializedName("3")
    TooManyCodesSent
}
