package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An update the patient reported for a health advisory (done elsewhere), while it awaits review.
 */
public class HealthAdvisoryUpdateInfo {

    @SerializedName("IsPending")
    private boolean pending;

    @SerializedName("CanMarkComplete")
    private boolean canMarkComplete;

    @SerializedName("SuppressOverdue")
    private boolean suppressOverdue;

    @SerializedName("LastSubmittedDate")
    private Date lastSubmittedDate;

    public boolean isPending() {
        return pending;
    }

    public boolean canMarkComplete() {
        return canMarkComplete;
    }

    /**
     * A reported update keeps the advisory from showing as overdue while it is reviewed.
     */
    public boolean suppressesOverdue() {
        return suppressOverdue;
    }

    public Date getLastSubmittedDate() {
        return lastSubmittedDate;
    }
}
