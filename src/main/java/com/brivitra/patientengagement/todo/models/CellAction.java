package com.brivitra.patientengagement.todo.models;

/**
 * How a To Do drill-down or dialog was closed.
 */
public enum CellAction {
    OK,
    CANCEL
}
