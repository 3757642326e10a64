package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the badge count web service: the number of unseen items of one activity.
 */
public class BadgeCount {

    @SerializedName("Count")
    private int count;

    public int getCount() {
        return count;
    }
}
