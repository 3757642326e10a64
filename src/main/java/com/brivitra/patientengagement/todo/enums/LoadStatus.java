package com.brivitra.patientengagement.todo.enums;

/**
 * Progress of a load of To Do data.
 */
public enum LoadStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    ERROR
}
