package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the surgery details request.
 */
public class SurgeryDetailsResponse {
    @SerializedName("SurgeryDetails")
    private SurgeryDetailsData surgeryDetails;

    public SurgeryDetailsData getSurgeryDetails() {
        return surgeryDetails;
    }
}
