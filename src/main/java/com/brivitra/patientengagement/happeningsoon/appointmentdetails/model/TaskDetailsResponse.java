package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the task event details request.
 */
public class TaskDetailsResponse {
    @SerializedName("TaskDetails")
    private TaskDetails taskDetails;

    public TaskDetails getTaskDetails() {
        return taskDetails;
    }
}
