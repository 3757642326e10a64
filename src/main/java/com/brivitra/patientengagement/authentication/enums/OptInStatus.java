package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an UpdateOptInStatus request.
 */
public enum OptInStatus {
    @SerializedName("0")
    Unknown,

    @SerializedName("1")
    Success,

    @SerializedName("2")
    Failed
}
