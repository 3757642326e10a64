package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the status of the list of vaccinations for the patient
 */

public enum VaccineStatus {
    /**
     * The patient has not started a series of vaccines
     */
    @SerializedName("0")
    NotStarted(0),

    /**
     * The patient has had at least one vaccine in the series, but is not done
     */
    @SerializedName("1")
    InProgress(1),

    /**
     * The patient has completed the series
     */
    @SerializedName("2")
    Completed(2),

    /**
     * The patient's vaccination status is not known
     */
    @SerializedName("3")
    Unknown(3),

    /**
     * The patient's vaccination status should be hidden from view
     */
    @SerializedName("4")
    Hidden(4);

    /**
     * Int code of each status, identical to its serialized name.
     */
    private int _value;
    VaccineStatus(int value) {
        _value = value;
    }

    /**
     * Returns null for a value outside 0 to 4; callers must handle it, since
     * CovidStatus.hasVaccineStatus treats null as no status.
     */
    @Nullable
    public static VaccineStatus fromValue(int value) {
        for (VaccineStatus status : VaccineStatus.values()) {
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
