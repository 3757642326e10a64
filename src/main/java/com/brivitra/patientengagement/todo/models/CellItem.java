package com.brivitra.patientengagement.todo.models;

/**
 * The To Do screen an action came back from.
 */
public enum CellItem {
    MEDS_BUCKET_TASK_HOST,
    PATIENT_CREATED_TASK,
    MANAGE_REMINDER_HOST,
    MANAGE_REMINDER_SCHEDULE_HOST
}
