/*
 * Maps a screening's non-scored outcome between the JSON value Gson reads, the enum constants and
 * their integer codes. Gson matches the incoming value's text against the SerializedName strings.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public enum NonScoredScreeningStatus {

    /**
     * Used when no non-scored status is available
     */
    @SerializedName("0")
    ScreenedError(0),


    @SerializedName("1")
    ScreenedNoSymptomsOrExposure(1),

    @SerializedName("2")
    ScreenedSymptoms(2),

    @SerializedName("3")
    ScreenedExposure(3),

    @SerializedName("4")
    ScreenedSymptomsAndExposure(4),


    @SerializedName("5")
    ScreenedNoRiskQuestions(5);

    private int _value;

    NonScoredScreeningStatus(int value) {
        _value = value;
    }

    /**
     * Linear search over values(). It returns null for a code that no constant has, such as 6 or
     * Integer.MIN_VALUE.
     */
    @Nullable
    public static NonScoredScreeningStatus fromValue(int value) {
        for (NonScoredScreeningStatus status : NonScoredScreeningStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}
