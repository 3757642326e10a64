package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds and states a to-do task can have, shared by the task models.
 */
public class Task {

    /**
     * Kind of task; the server sends the numeric value.
     */
    public enum TaskType {
        @SerializedName("1")
        GENERIC,
        @SerializedName("2")
        MAR,
        @SerializedName("3")
        FLOWSHEET,
        @SerializedName("4")
        EDUCATION,
        @SerializedName("5")
        QUESTIONNAIRE,
        @SerializedName("6")
        LINK,
        @SerializedName("7")
        APPOINTMENT
    }

    /**
     * Status of a task instance; the server and the update requests use the long values.
     */
    public enum TaskStatus {
        INCOMPLETE(1),
        COMPLETED(2),
        SKIPPED(3);

        private final long mLongValue;

        TaskStatus(long longValue) {
            mLongValue = longValue;
        }

        public long getLongValue() {
            return mLongValue;
        }

        /**
         * Unknown values read as INCOMPLETE, so the task stays actionable.
         */
        public static TaskStatus fromLongValue(long value) {
            for (TaskStatus status : values()) {
                if (status.mLongValue == value) {
                    return status;
                }
            }
            return INCOMPLETE;
        }
    }
}
