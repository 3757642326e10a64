package com.brivitra.patientengagement.todo.cells;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ThemeColors;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;

import java.util.List;

public class FutureTaskFragment extends Fragment {

    private static final String PATIENT_CONTEXT_KEY = "ToDoFutureTaskFragment_PatientContext";
    /**
     * True after showList, false after showLoadingView; updateIfPending rebuilds the views only
     * while it is true.
     */
    private boolean pendingShow = false;
    private GrowableRecyclerView recyclerView;
    private ToDoHostFragment hostFragment;
    /**
     * Package-private so FutureTaskLayoutListener can read its tag and visibility.
     */
    View container;
    private ConstraintLayout emptyView;
    private ToDoAdapter adapter;
    /**
     * Copied into adapter only in onAttach, so setting it after attaching has no effect until the
     * next attach.
     */
    private ToDoAdapter pendingAdapter;
    private View activeView;
    private View loadingView;
    private View errorView;

    public FutureTaskFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the patient context through the arguments Bundle rather than a constructor, since the
     * framework recreates fragments through the empty constructor.
     */
    public static FutureTaskFragment newInstance(PatientContext patientContext) {
        FutureTaskFragment fragment = new FutureTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PATIENT_CONTEXT_KEY, patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null or empty result is skipped, so the host keeps its previous task list.
     */
    private void loadTasks(RecyclerView recyclerView) {
        List<TaskInstance> visibleItems = ToDoUtils.getVisibleTasks(recyclerView);

        if (visibleItems != null && visibleItems.size() > 0) {
            hostFragment.setTaskList(visibleItems);
        }
    }

    final void refreshList() {
        loadTasks(recyclerView);
    }

    /**
     * Hides all four state views, then shows one: the empty view when there is no adapter or no
     * data, otherwise the container after a full adapter refresh. The title is set only while an
     * activity is attached.
     */
    private void updateViews() {
        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.wp_todo_future_task_list_header));
        }

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (adapter == null || adapter.isDataEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyDataSetChanged();
            activeView = container;
            activeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateIfPending() {
        if (pendingShow) {
            updateViews();
        }
    }

    public void showLoadingView() {
        // Cleared first so the updateIfPending below does nothing and the loading view stays up
        // until showList is called.
        pendingShow = false;
        loadingView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        updateIfPending();
    }

    public void setPendingAdapter(ToDoAdapter adapter) {
        pendingAdapter = adapter;
    }

    public void showList() {
        pendingShow = true;
        updateViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other fragment, or none, under this tag aborts attaching with an
        // IllegalArgumentException.
        Fragment hostFragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (hostFragment != null && hostFragment instanceof ToDoHostFragment) {
            this.hostFragment = (ToDoHostFragment) hostFragment;
        } else {
            throw new IllegalArgumentException(toString() + " is missing " + ToDoHostFragment.class.getName());
        }

        adapter = pendingAdapter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-arms the layout listener so the first layout after the change refreshes the host's
        // task list once.
        container.setTag(TaskCell.LogState.LOG_TASK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        errorView = v.findViewById(R.id.wp_error_view);
        v.setBackgroundColor(ThemeColors.getBackgroundColor(getContext(), ThemeColors.getCurrentTimeOfDay()));
        // Without this, onPrepareOptionsMenu would not be called to clear the menu.
        this.setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapter = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getContext().getString(R.string.wp_todo_future_task_list_header));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving restores the host's accessibility and the general To-Do title.
        hostFragment.setAccessibilityVisible(true);
        getActivity().setTitle(ToDoUtils.getToDoTitle(getContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.wp_todo_empty_view);
        TextView emptyViewAllSetTextView = view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView emptyViewCreateTaskTextView = view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView emptyViewNoTasksTextView = view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView emptyViewWandIconTextView = view.findViewById(R.id.wp_todo_empty_wand_icon);

        int headerTextColor = ThemeColors.getHeaderTextColor(getContext(), ThemeColors.getCurrentTimeOfDay());
        emptyViewAllSetTextView.setTextColor(headerTextColor);
        // This empty view shows only the two header-coloured texts; the create-task text and wand
        // icon are hidden.
        emptyViewCreateTaskTextView.setVisibility(View.GONE);
        emptyViewNoTasksTextView.setTextColor(headerTextColor);
        emptyViewWandIconTextView.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.wp_todo_loadingView);

        container = view.findViewById(R.id.wp_future_container);
        container.bringToFront();
        recyclerView = view.findViewById(R.id.wp_todo_future_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter was set in onAttach, which runs before onViewCreated, so a pending adapter
        // is in place here.
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new FutureTaskScrollListener(this));
        // LOG_TASK arms the layout listener for a single refresh; the listener switches the tag to
        // EMPTY after its next pass.
        container.setTag(TaskCell.LogState.LOG_TASK);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new FutureTaskLayoutListener(this));
        pendingShow = false;
        updateIfPending();
        showList();

    }
}
