package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the user event details request.
 */
public class UserEventDetailsResponse {
    @SerializedName("UserEventDetails")
    private UserEventDetails userEventDetails;

    public UserEventDetails getUserEventDetails() {
        return userEventDetails;
    }
}
