package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TaskInstance;

/**
 * A listener that is invoked when a web service error occurs while updating the status of a task.
 * It hands the task, the requested status and the flag back to the adapter.
 */
class UpdateErrorListener implements OnWebServiceErrorListener {
    /**
     * The adapter that issued the request
     */
    final ToDoAdapter owner;
    /**
     * The task whose status was being updated
     */
    final TaskInstance task;
    /**
     * The new status we wanted to set the item to
     */
    final Task2.TaskStatus status;
    /**
     * Flag passed back to the adapter together with the task and status
     */
    final boolean forceRefresh;

    /**
     * Built with the same values as the matching ProgressCompleteListener, so a failed call and an
     * unsuccessful response are reported the same way.
     */
    UpdateErrorListener(ToDoAdapter owner, TaskInstance task, Task2.TaskStatus status, boolean forceRefresh) {
        this.owner = owner;
        this.task = task;
        this.status = status;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException error) {
        // The error itself is not passed on; the adapter receives only the task, the requested
        // status and the flag.
        owner.onTaskUpdateResult(task, status, forceRefresh);
    }
}
