package com.brivitra.patientengagement.todo.cells;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskGroup;

/**
 * Undoes an optimistic task update when the web-service call fails: each task in the group gets
 * its submitting flag cleared and its status restored from the saved array, then the adapter's
 * items are rebuilt and redrawn, with an optional toast.
 */
class TaskUpdateErrorListener implements OnWebServiceErrorListener {

    final ToDoAdapter adapter;
    final TaskGroup task;
    /**
     * Indexed in step with the group's tasks, so it must hold at least as many entries as there
     * are tasks, or the loop throws.
     */
    final Task.TaskStatus[] originalStatuses;
    final boolean showToast;

    TaskUpdateErrorListener(ToDoAdapter adapter, TaskGroup taskGroup, Task.TaskStatus[] originalStatuses, boolean showToast) {
        this.adapter = adapter;
        this.task = taskGroup;
        this.originalStatuses = originalStatuses;
        this.showToast = showToast;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        // Roll back the statuses that were changed optimistically
        for (int i = 0; i < task.getTasks().size(); i++) {
            task.getTasks().get(i).setSubmitting(false);
            task.getTasks().get(i).setTaskStatus(originalStatuses[i]);
        }
        // Rebuilding before the notify makes the redraw use the restored statuses.
        adapter.items.rebuild();
        adapter.notifyDataSetChanged();
        if (showToast) {
            ToastUtil.makeText(adapter.fragment.getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
