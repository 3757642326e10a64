package com.brivitra.patientengagement.todo.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.responses.TaskProgressListResponse;

import java.util.Objects;

/**
 * The progress tab of the To Do screen: one row per kind of task with its open occurrences,
 * checked when none is left.
 */
public class ToDoProgressFragment extends Fragment {

    public interface ProgressListener {
        int getTaskCount(Task.TaskType taskType);

        String getProgressLabel(ProgressItem item);

        TaskProgressListResponse getProgressItem(ProgressItem item);

        void refreshProgressData();

        boolean isDataValid();
    }

    /**
     * A row of the progress tab: the kind of task it counts.
     */
    public static class ProgressItem {
        private final Task.TaskType type;

        public ProgressItem(Task.TaskType type) {
            this.type = type;
        }

        public Task.TaskType getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ProgressItem && ((ProgressItem) o).type == type;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(type);
        }
    }

    private LinearLayout rows;
    private boolean active;

    public static ToDoProgressFragment newInstance(PatientContext patientContext) {
        ToDoProgressFragment fragment = new ToDoProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        return rows;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (active && rows != null && getParentFragment() instanceof ProgressListener) {
            ProgressListener listener = (ProgressListener) getParentFragment();
            if (!listener.isDataValid()) {
                return;
            }
            rows.removeAllViews();
            for (Task.TaskType type : Task.TaskType.values()) {
                ProgressItem item = new ProgressItem(type);
                if (listener.getTaskCount(type) > 0) {
                    CheckedTextView row = new CheckedTextView(getContext());
                    row.setTag(item);
                    row.setText(listener.getProgressLabel(item));
                    rows.addView(row);
                }
            }
            listener.refreshProgressData();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setItemChecked(boolean checked, ProgressItem item) {
        View row = rows != null ? rows.findViewWithTag(item) : null;
        if (row instanceof CheckedTextView) {
            ((CheckedTextView) row).setChecked(checked);
        }
    }

    /**
     * An expanded row shows its count; a collapsed one only its kind.
     */
    public void setItemExpanded(boolean expanded, ProgressItem item) {
        View row = rows != null ? rows.findViewWithTag(item) : null;
        if (row instanceof CheckedTextView && getParentFragment() instanceof ProgressListener) {
            ((CheckedTextView) row).setText(expanded ? ((ProgressListener) getParentFragment()).getProgressLabel(item) : item.getType().name());
        }
    }
}
