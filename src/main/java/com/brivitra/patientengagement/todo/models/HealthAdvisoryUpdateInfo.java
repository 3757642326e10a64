package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * An update the patient reported for a health advisory (done elsewhere), while it awaits review.
 */
public class HealthAdvisoryUpdateInfo {

    @SerializedName("IsPending")
    private boolean pending;

    public boolean isPending() {
        return pending;
    }
}
