package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.google.gson.annotations.SerializedName;

/**
 * Details of an event that a user put on the schedule; the body text may be empty.
 */
public class UserEventDetails {
    @SerializedName("BodyText")
    private String bodyText;

    public String getBodyText() {
        return bodyText;
    }
}
