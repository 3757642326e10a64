package com.brivitra.patientengagement.authentication.model;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.enums.SendCodeStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the response from the server after requesting verification code to be sent.
 */
public class SendCodeResponse {
    @SerializedName("SendCodeStatus")
    private SendCodeStatus sendCodeStatus;

    /**
     * Null when the server response has no SendCodeStatus field or the value does not map to an
     * enum constant.
     */
    @Nullable
    public SendCodeStatus getSendCodeStatus() {
        return this.sendCodeStatus;
    }
}
