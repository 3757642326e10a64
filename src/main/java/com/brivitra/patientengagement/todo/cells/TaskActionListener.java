package com.brivitra.patientengagement.todo.cells;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.CellAction;
import com.brivitra.patientengagement.todo.models.CellItem;

/**
 * A callback listener for whenever a user interacts with any of the buttons on a cell.
 */
public interface TaskActionListener {
    /**
     * This method is invoked when the user clicks something that we need to dispatch to the host
     * activity/fragment to handle.
     *
     * @param item   The model from which the action originated.
     * @param action The button that was pressed.
     * @param intent The data related to the cell.
     */
    void onTaskAction(CellItem item, CellAction action, Intent intent);
}
