package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A change made to the patient's to-do list (a task added, changed or stopped) and whether the
 * patient has viewed it.
 */
public class ToDoChange {

    @SerializedName("ChangeID")
    private String changeID;
    @SerializedName("ChangeDAT")
    private String changeDAT;
    @SerializedName("ChangeDate")
    private Date changeDate;
    @SerializedName("IsViewed")
    private boolean viewed;

    public String getChangeID() {
        return changeID;
    }

    public String getChangeDAT() {
        return changeDAT;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
