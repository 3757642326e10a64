package com.brivitra.patientengagement.todo.cells;

/**
 * Marks on the container of a task list.
 */
class TaskCell {

    /**
     * LOG_TASK: the next layout pass reports the tasks in view once; EMPTY: nothing waits.
     */
    enum LogState {
        LOG_TASK,
        EMPTY
    }
}
