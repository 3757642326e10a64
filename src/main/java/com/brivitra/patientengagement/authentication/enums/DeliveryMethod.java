package com.brivitra.patientengagement.authentication.enums;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * A destination a two-factor code can be sent to.
 */
public enum DeliveryMethod {
    @SerializedName("email")
    Email("email"),

    @SerializedName("sms")
    SMS("sms");

    private final String value;

    DeliveryMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the server value ignoring case; an unknown value gives null.
     */
    @Nullable
    public static DeliveryMethod fromValue(@Nullable String value) {
        if (value == null) {
            return null;
        }
        for (DeliveryMethod method : values()) {
            if (method.value.equalsIgnoreCase(value.trim())) {
                return method;
            }
        }
        return null;
    }
}
