package com.brivitra.patientengagement.todo.cells;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.CellAction;
import com.brivitra.patientengagement.todo.models.CellItem;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;

/**
 * The drilldown of a medication group: the doses of the group, each taken or skipped from its
 * cell, with the care team's note below them. On leaving, the group goes back to the To Do screen
 * with the statuses the patient gave its doses.
 */
public class MedsBucketHostFragment extends Fragment {
    private static final String PATIENT_CONTEXT_KEY = "ToDo.tasks.MedsBucketHostFragment.patientContext";
    private static final String SHOW_OVERDUE_KEY = "ToDo.tasks.MedsBucketHostFragment.showOverdue";
    private static final String DATA_FRAGMENT_TAG = "ToDo.tasks.ToDoListFragment";

    public static MedsBucketHostFragment newInstance(PatientContext patientContext, boolean showOverdue) {
        MedsBucketHostFragment fragment = new MedsBucketHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(PATIENT_CONTEXT_KEY, patientContext);
        args.putBoolean(SHOW_OVERDUE_KEY, showOverdue);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        return getArguments().getParcelable(PATIENT_CONTEXT_KEY);
    }

    private MedsBucketItem getBucket() {
        return getArguments().getParcelable(ToDoDrilldownFactory.EXTRA_MEDS_BUCKET);
    }

    /**
     * The retained fragment that keeps the doses and the list state across re-creation.
     */
    private ToDoListFragment getDataFragment() {
        ToDoListFragment data = (ToDoListFragment) getChildFragmentManager().findFragmentByTag(DATA_FRAGMENT_TAG);
        if (data == null) {
            data = ToDoListFragment.newInstance(getPatientContext());
            getChildFragmentManager().beginTransaction().add(data, DATA_FRAGMENT_TAG).commitNow();
        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToDoListFragment data = getDataFragment();
        if (data.getTaskData() == null) {
            data.bindTaskData(getBucket(), getContext());
        }
        boolean showOverdue = getArguments().getBoolean(SHOW_OVERDUE_KEY);
        IComponentHost host = getActivity() instanceof IComponentHost ? (IComponentHost) getActivity() : null;
        ToDoAdapter adapter = new ToDoAdapter(host, this, getPatientContext(), true, !showOverdue, showOverdue, true, false);
        adapter.setItems(data.getAdapter());
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        data.markTasksViewed(data.getTaskData().getTasks());
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_medications_title);
    }

    /**
     * Hands the group back to the screen it was opened from, as the drilldowns of the To Do
     * screen do when they stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getTargetFragment() instanceof TaskActionListener) {
            Intent data = new Intent().putExtra(ToDoDrilldownFactory.EXTRA_MEDS_BUCKET, getBucket());
            ((TaskActionListener) getTargetFragment()).onTaskAction(CellItem.MEDS_BUCKET_TASK_HOST, CellAction.OK, data);
        }
    }
}
