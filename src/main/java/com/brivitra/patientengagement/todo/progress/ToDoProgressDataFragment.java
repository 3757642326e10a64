package com.brivitra.patientengagement.todo.progress;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.responses.TaskProgressListResponse;

import java.util.Hashtable;

/**
 * Headless fragment that keeps the progress of the patient's tasks (how many occurrences of each
 * kind are open) for the progress tab. Its parent fragment provides the task counts and is told
 * which progress rows to check.
 */
public class ToDoProgressDataFragment extends Fragment {

    public interface ProgressDataProvider {
        Hashtable<Task.TaskType, Integer> getTaskCountsByType();
    }

    public interface ProgressDataListener {
        void setProgressItemChecked(boolean checked, ToDoProgressFragment.ProgressItem item);

        void setProgressItemExpanded(boolean expanded, ToDoProgressFragment.ProgressItem item);
    }

    private final TaskProgressListResponse progress = new TaskProgressListResponse();
    private boolean loadEnabled = true;
    private boolean showFinished = true;

    public static ToDoProgressDataFragment newInstance(PatientContext patientContext) {
        ToDoProgressDataFragment fragment = new ToDoProgressDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    public int getTaskCount(Task.TaskType taskType) {
        Hashtable<Task.TaskType, Integer> counts = getCounts();
        Integer count = counts != null ? counts.get(taskType) : null;
        return count != null ? count : 0;
    }

    public String getProgressLabel(ToDoProgressFragment.ProgressItem item) {
        return getString(R.string.wp_todo_progress_open_count, getTaskCount(item.getType()));
    }

    public TaskProgressListResponse getProgressItem(ToDoProgressFragment.ProgressItem item) {
        return progress;
    }

    /**
     * While loading is off, refresh leaves the rows as they are.
     */
    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * While a task update is sent the rows wait; when it is answered they are checked again.
     */
    public void setRefreshing(boolean refreshing) {
        setLoadEnabled(!refreshing);
        if (!refreshing) {
            refresh();
        }
    }

    /**
     * Whether the rows of kinds of task with nothing left open show as finished; off while the
     * patient is away doing a task.
     */
    public void setShowFinished(boolean showFinished) {
        this.showFinished = showFinished;
    }

    /**
     * Checks the rows of the kinds of task that have no open occurrence left.
     */
    public void refresh() {
        if (!loadEnabled || !(getParentFragment() instanceof ProgressDataListener)) {
            return;
        }
        ProgressDataListener listener = (ProgressDataListener) getParentFragment();
        for (Task.TaskType type : Task.TaskType.values()) {
            ToDoProgressFragment.ProgressItem item = new ToDoProgressFragment.ProgressItem(type);
            listener.setProgressItemChecked(showFinished && getTaskCount(type) == 0, item);
        }
    }

    public boolean isDataValid() {
        return getCounts() != null;
    }

    private Hashtable<Task.TaskType, Integer> getCounts() {
        return getParentFragment() instanceof ProgressDataProvider
                ? ((ProgressDataProvider) getParentFragment()).getTaskCountsByType() : null;
    }
}
