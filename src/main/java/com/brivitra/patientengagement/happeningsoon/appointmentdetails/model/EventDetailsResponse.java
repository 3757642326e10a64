/*
 * Wraps the EventDetails object found under the "EventDetails" key of the response JSON.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.google.gson.annotations.SerializedName;

public class EventDetailsResponse {
    @SerializedName("EventDetails")
    private EventDetails eventDetails;

    public EventDetails getEventDetails() {
        return eventDetails;
    }
}
