package com.brivitra.patientengagement.todo.models;

/**
 * The rows of the To Do lists.
 */
public class CellState {

    /**
     * One row of a To Do list.
     */
    public interface ListItemBase {
    }
}
