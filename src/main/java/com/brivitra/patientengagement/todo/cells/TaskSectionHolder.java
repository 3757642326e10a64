package com.brivitra.patientengagement.todo.cells;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks tab of the To Do screen: the open occurrences of the patient's tasks in time order,
 * the overdue and the future ones behind their section rows, each with a button that marks it
 * done; in review mode the finished occurrences are shown too.
 */
public class TaskSectionHolder extends Fragment implements ToDoAdapter.AdapterCallbacks {

    /**
     * The host of the section.
     */
    public interface Listener {
        /**
         * A list has been shown.
         */
        void onLoadingComplete();
    }

    /**
     * Marks on the content view: LOG_TASK after a task was logged, so the next layout pass
     * refreshes the rows once; EMPTY when nothing waits.
     */
    enum Tag {
        LOG_TASK,
        EMPTY
    }

    RecyclerView contentView;
    private TextView emptyView;
    private TextView changesHeader;
    private CellState cellState;
    private final List<CellState.ListItemBase> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    private boolean reviewMode;
    /**
     * The list's last scroll state (a RecyclerView SCROLL_STATE_ value).
     */
    int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public static TaskSectionHolder newInstance(PatientContext patientContext) {
        TaskSectionHolder fragment = new TaskSectionHolder();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext() {
        return getArguments() != null && getArguments().containsKey("ToDo_PatientContext")
                ? (PatientContext) getArguments().getParcelable("ToDo_PatientContext") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        changesHeader = new TextView(getContext());
        changesHeader.setText(R.string.wp_todo_changes_header);
        changesHeader.setVisibility(View.GONE);
        root.addView(changesHeader);
        emptyView = new TextView(getContext());
        emptyView.setText(R.string.wp_todo_tasks_loading);
        root.addView(emptyView);
        contentView = new RecyclerView(getContext());
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.setAdapter(adapter);
        contentView.setTag(Tag.EMPTY);
        contentView.addOnScrollListener(new ScrollRefreshListener(this));
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutRefreshListener(this));
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (cellState != null) {
            showRows();
        }
        return root;
    }

    /**
     * Shows the list and tells the host that loading is complete.
     */
    public void setCellState(CellState cellState) {
        this.cellState = cellState;
        if (contentView != null) {
            showRows();
        }
        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).onLoadingComplete();
        }
    }

    private void showRows() {
        rows.clear();
        for (CellState.ListItemBase item : cellState.getItems()) {
            // appointments, health advisories and medication groups have their cells in the section lists
            if (item instanceof CellState.ItemRow) {
                continue;
            }
            if (!(item instanceof CellState.TaskRow) || reviewMode || !((CellState.TaskRow) item).getInstance().isFinished()) {
                rows.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setText(R.string.wp_todo_tasks_empty);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        contentView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops the shown list until the next one arrives (its times may be stale).
     */
    public void reset() {
        cellState = null;
        rows.clear();
        if (contentView != null) {
            adapter.notifyDataSetChanged();
            contentView.setVisibility(View.GONE);
            emptyView.setText(R.string.wp_todo_tasks_loading);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading state while the host loads the list again.
     */
    public void refresh() {
        reset();
    }

    /**
     * Forgets the position in the list, so the next list starts at the top.
     */
    public void resetState() {
        if (contentView != null) {
            contentView.setTag(Tag.EMPTY);
            contentView.scrollToPosition(0);
        }
    }

    /**
     * The number of open occurrences due today or before (the tab's badge).
     */
    public int getCount() {
        int count = 0;
        if (cellState != null) {
            for (CellState.ListItemBase item : cellState.getItems()) {
                if (item instanceof CellState.TaskRow && !((CellState.TaskRow) item).getInstance().isFinished()
                        && ((CellState.TaskRow) item).getDate() != null
                        && DateUtil.isDateBeforeTomorrow(((CellState.TaskRow) item).getDate())) {
                    count++;
                }
            }
        }
        return count;
    }

    public void openDeepLinkTask(String taskId, String instant) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof CellState.TaskRow) {
                CellState.TaskRow row = (CellState.TaskRow) rows.get(i);
                if (taskId.equals(row.getTask().getId()) && instant.equals(row.getInstance().getTaskInstant())) {
                    contentView.scrollToPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * Scrolls to the overdue tasks, or to the top.
     */
    public void openOverdueTasks(boolean overdue) {
        if (contentView == null) {
            return;
        }
        int position = 0;
        for (int i = 0; overdue && i < rows.size(); i++) {
            if (rows.get(i) instanceof LinkItem && ((LinkItem) rows.get(i)).getMode() == LinkItem.SectionMode.TODAY_TO_OVERDUE) {
                position = i;
                break;
            }
        }
        contentView.scrollToPosition(position);
    }

    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
        if (cellState != null && contentView != null) {
            showRows();
        }
    }

    public boolean isListShown() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public void setChangesVisible(boolean visible) {
        if (changesHeader != null) {
            changesHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds the rows again after the reminders' time zone changed.
     */
    public void setTimeZone(TimeZoneInfo timeZone) {
        refreshData();
    }

    /**
     * Binds the rows again (after a scroll, a layout or a change of zone or mode).
     */
    void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the rows again once the list has come to rest.
     */
    void refreshOnScroll(int state) {
        scrollState = state;
        refreshData();
    }

    /**
     * The "done" button of a row: marks that occurrence done on the server and drops its row.
     */
    void handleClick(View view) {
        if (!(view.getTag() instanceof CellState.TaskRow) || getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        CellState.TaskRow row = (CellState.TaskRow) view.getTag();
        view.setEnabled(false);
        ToDoComponentApi.getInstance().updateStatus(getPatientContext(), row.getTask().getId(), row.getInstance().getTaskInstant(),
                        (int) Task.TaskStatus.COMPLETED.getLongValue(), 0)
                .setCompleteListener(response -> {
                    if (response.isSuccess()) {
                        row.getInstance().setTaskStatus(Task.TaskStatus.COMPLETED);
                        if (cellState != null && contentView != null) {
                            contentView.setTag(Tag.LOG_TASK);
                            showRows();
                        }
                        ToDoUtils.notifyDataChanged(getContext());
                    } else {
                        view.setEnabled(true);
                    }
                })
                .setErrorListener(error -> {
                    view.setEnabled(true);
                    if (getContext() != null) {
                        ToastUtil.makeText(getContext(), R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                    }
                })
                .run();
    }

    /**
     * Opens the overdue or the future tasks as their own list above the To Do screen, in the
     * host's container; there each task can be marked done from its cell.
     */
    void openSection(LinkItem.SectionMode mode) {
        Fragment host = getParentFragment();
        if (cellState == null || !(host instanceof ToDoHostFragment) || host.getFragmentManager() == null) {
            return;
        }
        boolean overdue = mode == LinkItem.SectionMode.TODAY_TO_OVERDUE;
        IComponentHost componentHost = getActivity() instanceof IComponentHost ? (IComponentHost) getActivity() : null;
        ToDoAdapter sectionAdapter = new ToDoAdapter(componentHost, this, getPatientContext(), false, !overdue, overdue, true, false);
        sectionAdapter.setItems(cellState.section(mode));
        sectionAdapter.setDrilldownListener(this);
        // a task marked in the section leaves this list too (its instance is shared)
        sectionAdapter.setChangeListener(() -> {
            if (cellState != null && contentView != null) {
                showRows();
            }
        });
        Fragment section;
        if (overdue) {
            OverdueTaskFragment overdueFragment = OverdueTaskFragment.newInstance(getPatientContext());
            overdueFragment.setPendingAdapter(sectionAdapter);
            section = overdueFragment;
        } else {
            FutureTaskFragment futureFragment = FutureTaskFragment.newInstance(getPatientContext());
            futureFragment.setPendingAdapter(sectionAdapter);
            section = futureFragment;
        }
        ((ToDoHostFragment) host).setAccessibilityVisible(false);
        host.getFragmentManager().beginTransaction()
                .add(host.getId(), section, overdue ? "ToDo.tasks.ToDoOverdueTaskFragment" : "ToDo.tasks.ToDoFutureTaskFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onShowOverdue() {
        openSection(LinkItem.SectionMode.TODAY_TO_OVERDUE);
    }

    @Override
    public void onShowFuture() {
        openSection(LinkItem.SectionMode.TODAY_TO_FUTURE);
    }

    /**
     * The links of the section lists are labelled with their counts (0: no fixed label).
     */
    @Override
    public int getFirstLabelRes() {
        return 0;
    }

    @Override
    public int getSecondLabelRes() {
        return 0;
    }

    /**
     * A drilldown opens over the whole screen; this tab has no header to collapse.
     */
    @Override
    public void setCollapsed(boolean collapsed) {
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof CellState.TaskRow ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.HORIZONTAL);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (viewType == 1) {
                Button done = new Button(parent.getContext());
                done.setText(R.string.wp_todo_task_done);
                done.setOnClickListener(new CellClickListener(TaskSectionHolder.this));
                cell.addView(done);
            }
            return new RecyclerView.ViewHolder(cell) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout cell = (LinearLayout) holder.itemView;
            TextView text = (TextView) cell.getChildAt(0);
            CellState.ListItemBase item = rows.get(position);
            if (item instanceof CellState.TaskRow) {
                CellState.TaskRow row = (CellState.TaskRow) item;
                String time = row.getDate() == null ? "" : DateUtil.getDateString(row.getDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE)
                        + " " + DateUtil.getDateString(row.getDate(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                text.setText(getString(R.string.wp_todo_task_row, row.getTask().getTitle(), time));
                Button done = (Button) cell.getChildAt(1);
                done.setTag(row);
                done.setEnabled(!row.getInstance().isFinished());
                done.setContentDescription(getString(R.string.wp_todo_task_done_description, row.getTask().getTitle()));
            } else if (item instanceof LinkItem) {
                LinkItem link = (LinkItem) item;
                text.setOnClickListener(v -> openSection(link.getMode()));
                text.setText(getResources().getQuantityString(link.getMode() == LinkItem.SectionMode.TODAY_TO_OVERDUE
                        ? R.plurals.wp_todo_overdue_section : R.plurals.wp_todo_future_section, link.getCount(), link.getCount()));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
