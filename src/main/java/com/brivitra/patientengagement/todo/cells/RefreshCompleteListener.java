/*
 * Applies a task-instance refresh to one schedule. It first finds the host fragment through the
 * parent of the adapter's fragment, invalidates its cache, reports the list update and stops the
 * progress indicator. Then it clears submitting on the schedule's tasks, copies returned statuses
 * onto matching tasks and redraws if the schedule is still listed.
 */
package com.brivitra.patientengagement.todo.cells;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.responses.TaskInstancesResponse;

/**
 * Handles refreshed task instances: notifies the host fragments, applies the returned statuses to
 * the tasks of the schedule and redraws the list if the schedule is still shown.
 */
class RefreshCompleteListener implements OnWebServiceCompleteListener<TaskInstancesResponse> {
    /**
     * The adapter that issued the request
     */
    final ToDoAdapter owner;
    /**
     * The schedule to update
     */
    final TaskGroup schedule;

    RefreshCompleteListener(ToDoAdapter owner, TaskGroup schedule) {
        this.owner = owner;
        this.schedule = schedule;
    }

    @Override
    public void onWebServiceComplete(TaskInstancesResponse response) {
        Fragment taskParent = owner.fragment.getParentFragment();
        // The host is looked up by tag in the parent's fragment manager. With no parent or no
        // manager this is null, and the cache, host and progress steps are all skipped.
        Fragment tasksFragment = (taskParent != null && owner.fragment.getParentFragment().getFragmentManager() != null)
                ? owner.fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment")
                : null;
        Fragment progressFrag = null;
        if (tasksFragment != null && tasksFragment instanceof ToDoHostFragment) {
            ToDoUtils.invalidateCache(((ToDoHostFragment)tasksFragment).getContext());
            ((ToDoHostFragment)tasksFragment).onListUpdated();
            progressFrag = tasksFragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
        }
        if (progressFrag != null && progressFrag instanceof ToDoProgressDataFragment) {
            ((ToDoProgressDataFragment)progressFrag).setRefreshing(false);
        }
        // Every task is cleared first, including tasks the response does not mention, so none
        // stays marked as submitting.
        for (TaskInstance t : schedule.getTasks()) {
            t.setSubmitting(false);
        }
        for (TaskInstance instance : response.getTaskInstances()) {
            if (!instance.isInvalid()) {
                for (TaskInstance task : schedule.getTasks()) {
                    // A task matches when both task id and instant are equal. Invalid instances
                    // are skipped, and an instance matching several tasks updates each of them.
                    if (task.getTask().getId().equals(instance.getTaskId()) && task.getTaskInstant().equals(instance.getTaskInstant()))
                    {
                        task.setTaskStatus(instance.getTaskStatus());
                    }
                }
            }
        }
        // -1 from indexOf under the adapter's five filter flags means the schedule is not shown,
        // so no redraw is issued.
        if (owner.items.indexOf(owner.showCompleted, owner.showFuture, owner.showOverdue, owner.showMedications, owner.showSummary,
            schedule) != -1) {
            owner.notifyDataSetChanged();
        }
    }
}
