package com.brivitra.patientengagement.todo.changes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;

import java.util.Date;

/**
 * The details of one change to the To Do list, for servers without the web details page.
 */
public class ToDoChangeDetailsFragment extends Fragment {

    private static final String KEY_CHANGE_DATE = "ToDo.changes.ToDoChangeDetailsFragment.changeDate";
    private static final String KEY_VIEWED = "ToDo.changes.ToDoChangeDetailsFragment.viewed";

    public static Fragment newInstance(PatientContext patientContext, ToDoChange change, boolean viewed) {
        Fragment fragment = new ToDoChangeDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putLong(KEY_CHANGE_DATE, change.getChangeDate() != null ? change.getChangeDate().getTime() : 0);
        args.putBoolean(KEY_VIEWED, viewed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        long date = getArguments() != null ? getArguments().getLong(KEY_CHANGE_DATE) : 0;
        view.setText(getString(R.string.wp_todo_change_row, date == 0 ? "" : DateUtil.getDateString(new Date(date), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        return view;
    }
}
