/*
 * Carries the status that Gson parses from the ValidateCodeStatus key of a code-validation reply.
 */
package com.brivitra.patientengagement.authentication.model;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.enums.ValidateCodeStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the response from the server after validating verification code.
 */

public class ValidateCodeResponse {
    @SerializedName("ValidateCodeStatus")
    private ValidateCodeStatus validateCodeStatus;

    /**
     * Null when the key is absent or its value matches no enum constant, so callers must check
     * before switching on it.
     */
    @Nullable
    public ValidateCodeStatus getValidateCodeStatus() {
        return validateCodeStatus;
    }
}
