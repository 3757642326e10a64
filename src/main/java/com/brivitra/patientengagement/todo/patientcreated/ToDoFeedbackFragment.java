package com.brivitra.patientengagement.todo.patientcreated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;

/**
 * The screen where the patient manages the tasks they created.
 */
public class ToDoFeedbackFragment extends Fragment {

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new ToDoFeedbackFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(R.string.wp_todo_more_manage_created_tasks);
        return view;
    }
}
