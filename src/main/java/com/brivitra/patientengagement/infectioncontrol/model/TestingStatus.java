/*
 * Maps testing outcomes between JSON values, constants and integer codes. fromValue returns null
 * for an unknown code, which LabTestResult relies on when it carries a null status through a
 * Parcel as Integer.MIN_VALUE.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the status of a testing order for the patient
 */

public enum TestingStatus {
    @SerializedName("0")
    Unknown(0),

    @SerializedName("1")
    Detected(1),

    @SerializedName("2")
    NotDetected(2),

    @SerializedName("3")
    Pending(3);

    private int _value;
    TestingStatus(int value) {
        _value = value;
    }

    @Nullable
    public static TestingStatus fromValue(int value) {
        for (TestingStatus status : TestingStatus.values()) {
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
