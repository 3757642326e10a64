package com.brivitra.patientengagement.todo.patientcreated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ScheduledItem;

/**
 * The screen where the patient creates a task of their own, starting from the given schedule.
 */
public class ToDoFilterFragment extends Fragment {

    private static final String KEY_SCHEDULED_ITEM = "ToDo.patientcreated.ToDoFilterFragment.scheduledItem";

    public static Fragment newInstance(PatientContext patientContext, ScheduledItem scheduledItem) {
        Fragment fragment = new ToDoFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putParcelable(KEY_SCHEDULED_ITEM, scheduledItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(R.string.wp_todo_more_create_task);
        return view;
    }
}
