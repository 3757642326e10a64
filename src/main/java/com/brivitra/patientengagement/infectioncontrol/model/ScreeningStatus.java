/*
 * Maps scored screening outcomes between JSON values, enum constants and integer codes. Gson
 * matches the incoming value's text against the SerializedName strings.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the status of a completion submission for the screening being submitted
 */

public enum ScreeningStatus {

    @SerializedName("0")
    NotScreened(0),


    @SerializedName("1")
    ScreenedLowRisk(1),

    @SerializedName("2")
    ScreenedMediumRisk(2),

    @SerializedName("3")
    ScreenedHighRisk(3),

    @SerializedName("4")
    ScreenedPositiveTest(4),


    @SerializedName("5")
    ScreenedNoScore(5);

    private int _value;

    ScreeningStatus(int value) {
        _value = value;
    }

    /**
     * Linear search over values(); any code outside 0 to 5 yields null.
     */
    @Nullable
    public static ScreeningStatus fromValue(int value) {
        for (ScreeningStatus status : ScreeningStatus.values()) {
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
