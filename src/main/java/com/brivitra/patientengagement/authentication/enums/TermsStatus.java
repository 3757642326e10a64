package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the organization's terms and conditions must be shown after login.
 */
public enum TermsStatus {
    @SerializedName("0")
    DoNotShow,

    @SerializedName("1")
    Show,

    @SerializedName("2")
    ShowUpdated,

    @SerializedName("3")
    ShowProxyDisclaimerOnly
}
