package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An education title assigned to the patient, with its assignment, sort and completion dates.
 */
public class EducationTitle {

    @SerializedName("ID")
    private String id;

    @SerializedName("Title")
    private String title;

    @SerializedName("AssignedDate")
    private Date assignedDate;

    @SerializedName("SortDate")
    private Date sortDate;

    @SerializedName("CompletedDate")
    private Date completedDate;

    @SerializedName("IsComplete")
    private boolean complete;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getAssignedDate() {
        return assignedDate;
    }

    /**
     * The date the list is ordered by; the assignment date when the server sends none.
     */
    public Date getSortDate() {
        return sortDate != null ? sortDate : assignedDate;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public boolean isComplete() {
        return complete;
    }
}
