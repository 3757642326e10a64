package com.brivitra.patientengagement.todo.cells;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A listener that is invoked when the web service call updating the status of a task completes.
 * An unsuccessful response is handed back to the adapter; otherwise the host fragment is notified
 * and the task is redrawn.
 */
class ProgressCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {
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

    ProgressCompleteListener(ToDoAdapter owner, TaskInstance task, Task2.TaskStatus status, boolean forceRefresh) {
        this.owner = owner;
        this.task = task;
        this.status = status;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse response) {
        // An unsuccessful response takes the same path as a web service error, and the task and
        // host are left as they are.
        if (!response.isSuccess()) {
            owner.onTaskUpdateResult(task, status, forceRefresh);
            return;
        }
        if (owner.hostFragment != null && owner.hostFragment.get() != null){
            Fragment fragment = owner.hostFragment.get();
            if (fragment == null || !(fragment instanceof ToDoHostFragment)) {
                task.setSubmitting(false);
                if (owner.items.indexOf(owner.showCompleted, owner.showFuture, owner.showOverdue, owner.showMedications, owner.showSummary,
                    task) != -1) {
                    owner.notifyDataSetChanged();
                }
                return;
            }

            ToDoUtils.invalidateCache(fragment.getContext());
            ((ToDoHostFragment)fragment).onListUpdated();
            // The filter reset runs 2000 ms later on the Timer thread, whether or not the fragment
            // is still added by then.
            final Timer timer = new Timer();
            final TimerTask hideTask = new HideProgressTask(this, fragment);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        hideTask.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, 2000);
            // The child fragment manager is read only while the fragment is added, so a detached
            // host skips the progress lookup.
            if (fragment.isAdded()) {
                Fragment progressFrag = fragment.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                if (progressFrag != null && progressFrag instanceof ToDoProgressDataFragment) {
                    ((ToDoProgressDataFragment)progressFrag).setRefreshing(false);
                }
            }
        }
        // This is reached both when the host reference is gone and after the host was notified.
        task.setSubmitting(false);
        if (owner.items.indexOf(owner.showCompleted, owner.showFuture, owner.showOverdue, owner.showMedications, owner.showSummary,
            task) != -1) {
            owner.notifyDataSetChanged();
        }
    }
}
