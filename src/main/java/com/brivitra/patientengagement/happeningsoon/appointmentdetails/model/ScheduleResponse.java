package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientSchedule;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to the schedule events request: the encounter's events between the asked instants.
 */
public class ScheduleResponse {
    @SerializedName("Schedule")
    private InpatientSchedule schedule;

    public InpatientSchedule getSchedule() {
        return schedule;
    }
}
