package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The education topic point an education task is for, and how the patient answered it.
 */
public class EducationPoint {

    public enum PointType {
        @SerializedName("0")
        GENERIC,
        @SerializedName("1")
        QUESTIONS,
        @SerializedName("2")
        UNDERSTAND
    }

    @SerializedName("PointType")
    private PointType pointType;
    @SerializedName("GroupKey")
    private String groupKey;

    EducationPoint(PointType pointType, String groupKey) {
        this.pointType = pointType;
        this.groupKey = groupKey;
    }

    public PointType getPointType() {
        return pointType;
    }

    public String getGroupKey() {
        return groupKey;
    }
}
