/*
 * Holds the two-factor settings that Gson reads from the server under the annotated keys and
 * exposes them read-only; allowOptIn and isOptedIn fulfil the ITwoFactorInformation interface.
 */
package com.brivitra.patientengagement.authentication.model;

import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Two-factor settings and delivery methods that are available for the current user.
 */
public class TwoFactorInfo implements IAuthenticationComponentAPI.ITwoFactorInformation {
    /**
     * The system list holds the methods the server offers, and the user list holds those the user
     * has set up. Gson leaves either one null when its key is absent, and the getters return these
     * same list objects.
     */
    @SerializedName("SystemDeliveryMethods")
    private ArrayList<DeliveryMethod> systemDeliveryMethods;

    @SerializedName("UserDeliveryMethods")
    private ArrayList<DeliveryMethod> userDeliveryMethods;

    @SerializedName("Email")
    private String email;

    @SerializedName("Phone")
    private String phone;

    /**
     * When their keys are missing from the reply, Gson leaves these booleans at false, so a device
     * is not trusted and opt-in is not allowed.
     */
    @SerializedName("CanTrustDevice")
    private boolean canTrustDevice;

    @SerializedName("AllowOptIn")
    private boolean allowOptIn;

    @SerializedName("IsOptedIn")
    private boolean optedIn;

    public boolean getCanTrustDevice() {
        return this.canTrustDevice;
    }

    @Override
    public boolean allowOptIn() {
        return this.allowOptIn;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<DeliveryMethod> getSystemDeliveryMethods() {
        return systemDeliveryMethods;
    }

    public ArrayList<DeliveryMethod> getUserDeliveryMethods() {
        return userDeliveryMethods;
    }

    @Override
    public boolean isOptedIn() {
        return optedIn;
    }
}
