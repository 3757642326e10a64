/*
 * Holds the server's verdict on a two-factor verification step and turns its flags into error text
 * for the user. The title and message methods are meant to be used together.
 */
package com.brivitra.patientengagement.authentication.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.google.gson.annotations.SerializedName;

public class VerificationResult {
    @SerializedName("Success")
    private boolean success;

    @SerializedName("EmailInvalid")
    private boolean emailInvalid;

    @SerializedName("PhoneInvalid")
    private boolean phoneInvalid;

    @SerializedName("MustLogout")
    private boolean mustLogout;

    @SerializedName("PasswordVerified")
    private boolean passwordVerified;

    /**
     * Only the must-logout case has a title. Every other outcome returns an empty string, so the
     * caller shows the message without a heading.
     */
    @NonNull
    public String getErrorTitle(@NonNull Context context) {
        if (isMustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_title);
        }
        return "";
    }

    @NonNull
    public String getErrorMessage(@NonNull Context context, @NonNull TwoFactorWorkflow workflow) {
        int errorMessageResource;

        // Flags are checked in a fixed priority: must-logout, invalid email, invalid phone, then
        // unverified password. For example, when both emailInvalid and phoneInvalid are true, the
        // invalid-email text is chosen. The success flag is not consulted.
        if (isMustLogout()) {
            errorMessageResource = R.string.wp_two_factor_error_must_logout_message_password;
        } else if (this.isEmailInvalid()) {
            errorMessageResource = R.string.wp_two_factor_error_invalid_email;
        } else if (this.isPhoneInvalid()) {
            errorMessageResource = R.string.wp_two_factor_error_invalid_phone;
        } else if (!this.isPasswordVerified() && workflow.isPostLoginWorkflow()) {
            errorMessageResource = R.string.wp_two_factor_error_incorrect_password;
        } else {
            errorMessageResource = R.string.wp_two_factor_error_unknown;
        }

        return context.getString(errorMessageResource);
    }

    public boolean isMustLogout() {
        return mustLogout;
    }

    public boolean isEmailInvalid() {
        return emailInvalid;
    }

    public boolean isPasswordVerified() {
        return passwordVerified;
    }

    public boolean isPhoneInvalid() {
        return phoneInvalid;
    }

    public boolean isSuccess() {
        return success;
    }

}
