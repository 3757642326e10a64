/*
 * Retained fragment holding a patient context in its arguments, the last bound bucket, one lazily
 * created CellState and the tasks already reported as viewed. bindTaskData pushes the bucket's
 * tasks and groups into the CellState, adds one date label, then binds cells. markTasksViewed
 * sends one batch of events per call for unseen tasks. Being retained, this state survives
 * configuration changes.
 */
package com.brivitra.patientengagement.todo.cells;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Retained fragment that keeps the task data and the adapter state for the list.
 */
public class ToDoListFragment extends Fragment {

    /**
     * The patient context is stored in the arguments bundle under a fixed key, so it is restored
     * with the fragment.
     */
    public static ToDoListFragment newInstance(PatientContext context) {
        ToDoListFragment fragment = new ToDoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent, as for a fragment not created
     * through newInstance.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    private CellState adapter;
    private MedsBucketItem taskData;
    /**
     * Tasks already reported as viewed. Membership relies on TaskInstance equality, and each task
     * is reported at most once per fragment.
     */
    private HashSet<TaskInstance> viewedTasks = new HashSet<>();

    public MedsBucketItem getTaskData() {
        return taskData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRetainInstance(true);
    }

    public void bindTaskData(MedsBucketItem taskData, Context context) {
        this.taskData = taskData;

        // Only the patient context, tasks and groups are passed; the other slots are null. The
        // bucket must be non-null, since its lists are read directly.
        getAdapter().setData(getPatientContext(), null, null, null, null,
            this.taskData.getTasks(), this.taskData.getGroups(), null);

        // The date label is taken from the first task, or from the first group if there are no tasks
        if (this.taskData.getTasks().size() >= 1) {
            Date date = this.taskData.getTasks().get(0).getDueDateForDisplay();
            getAdapter().addDateLabel(date, DateLabelItem.create(date, context.getString
                (R.string.wp_todo_medscoach_footer_warning)));
        } else if (this.taskData.getGroups().size() >= 1) {
            Date date = this.taskData.getGroups().get(0).getDate();
            getAdapter().addDateLabel(date, DateLabelItem.create(date, context.getString
                (R.string.wp_todo_medscoach_footer_warning)));
        }

        getAdapter().bindCells(context, getPatientContext());
    }

    public void markTasksViewed(List<TaskInstance> list) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            List<TaskEvent> events = new ArrayList<>();
            for (TaskInstance task : list) {
                if (!viewedTasks.contains(task)) {
                    viewedTasks.add(task);
                    events.add(new TaskEvent(task, TaskEvent.EventType.TASK_INSTANCE_VIEWED));
                }
            }
            // With nothing new, no request is sent. Otherwise the batch goes out with listeners
            // that drop both the result and any error.
            if (events.size() < 1) {
                return;
            }
            ToDoComponentApi.getInstance().sendTaskEvents(getPatientContext(), events)
                .setCompleteListener(new NoOpCompleteListener(this))
                .setErrorListener(new NoOpErrorListener(this)).run();
        }
    }

    public CellState getAdapter() {
        if(adapter == null) {
            adapter = new CellState();
        }
        return adapter;
    }
}
