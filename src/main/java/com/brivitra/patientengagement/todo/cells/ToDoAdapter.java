package com.brivitra.patientengagement.todo.cells;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoComponentApi;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.models.Appointment2;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.FutureItem;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ListItem;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each TaskCellViewHolder and LinkViewHolder created here receives this adapter as its listener,
 * so cell taps and the two action buttons arrive in onCellClick, onFirstAction and onSecondAction
 * with the adapter position, which is then looked up again through getItem.
 */
public class ToDoAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements TaskCellViewHolder.ActionListener {

    /**
     * Built in the constructor with a back reference to this adapter. It is registered with
     * LocalBroadcastManager for the education status action only when openTaskAction opens an
     * education fragment.
     */
    private final BroadcastReceiver educationStatusReceiver;
    final Fragment fragment;
    /**
     * Held weakly, so get() can return null once the host is gone; the meds drilldown path checks
     * for that before launching.
     */
    private final WeakReference<IComponentHost> host;
    private final PatientContext patientContext;
    /**
     * Supplies the link labels and handles the link and meds drilldowns. It can still be null when
     * link holders are created, in which case both label resources fall back to 0.
     */
    private AdapterCallbacks drilldownListener;
    /**
     * Notified after every optimistic local status change and after each final task update result.
     */
    private ChangeListener changeListener;
    /**
     * Refreshed in updateTaskStatus from the parent's fragment manager by the host fragment tag;
     * it stays null until a task status is first updated.
     */
    WeakReference<Fragment> hostFragment;
    /**
     * Stays null until setItems is given a non-null state. The count and lookup methods below
     * treat null as empty.
     */
    CellState items;
    /**
     * These five flags go, in the order completed, future, overdue, medications, summary, into
     * every CellState query and decide which rows exist at which positions.
     */
    boolean showOverdue;
    boolean showFuture;
    boolean showCompleted;
    boolean showMedications;
    boolean showSummary;

    /**
     * The visibility flags start from the caller's values; only showCompleted has its own setter
     * afterwards, while the other flags change in the two bulk modes.
     */
    public ToDoAdapter(IComponentHost host, Fragment fragment, PatientContext patientContext,
                       boolean showCompleted, boolean showFuture, boolean showOverdue,
                       boolean showMedications, boolean showSummary) {
        super();
        educationStatusReceiver = new EducationStatusReceiver(this);

        this.host = new WeakReference<>(host);
        this.fragment = fragment;
        this.patientContext = patientContext;
        this.showCompleted = showCompleted;
        this.showFuture = showFuture;
        this.showOverdue = showOverdue;
        this.showMedications = showMedications;
        this.showSummary = showSummary;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unmatched view types map to CELL_UNKNOWN, which reaches the default branch and ends in
        // the AssertionError below.
        CellType type = CellType.fromIntegerValue(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        BaseViewHolder holder;
        switch (type) {
            case CELL_STATUS_COMPLETED:
                view = inflater.inflate(R.layout.wp_todo_cell_completed, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_ACTION_ONE:
                view = inflater.inflate(R.layout.wp_todo_cell_one_action, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_ACTION_TWO:
                view = inflater.inflate(R.layout.wp_todo_cell_two_actions, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_ACTION_NONE:
                view = inflater.inflate(R.layout.wp_todo_cell_no_action, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_ACTION_PROGRESS:
                view = inflater.inflate(R.layout.wp_todo_cell_progress, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_ACTION_PROGRESS_COMPLETED:
                view = inflater.inflate(R.layout.wp_todo_cell_progress_completed, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_FUTURE:
                view = inflater.inflate(R.layout.wp_todo_cell_future, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_MEDS_BUCKET:
                view = inflater.inflate(R.layout.wp_todo_cell_medsbucket, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_HEADER:
                view = inflater.inflate(R.layout.wp_todo_day_header, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            case CELL_DAY_COMPLETE:
                view = inflater.inflate(R.layout.wp_todo_day_complete, parent, false);
                holder = new DayCompleteViewHolder(view);
                break;
            case CELL_FOOTER:
                view = inflater.inflate(R.layout.wp_todo_day_footer, parent, false);
                holder = new TaskCellViewHolder(view, type, this, patientContext);
                break;
            // The three link types share one layout and holder, though getItemViewType only ever
            // produces CELL_LINK_CURRENT.
            case CELL_LINK_FUTURE:
            case CELL_LINK_OVERDUE:
            case CELL_LINK_CURRENT:
                view = inflater.inflate(R.layout.wp_todo_cell_link, parent, false);
                // Label resources are read once per holder, so a drilldown listener set after the
                // link holders exist does not relabel them.
                holder = new LinkViewHolder(view, this,
                        drilldownListener != null ? drilldownListener.getFirstLabelRes() : 0,
                        drilldownListener != null ? drilldownListener.getSecondLabelRes() : 0);
                break;
            default:
                holder = null;
                break;
        }
        if (holder == null) {
            throw new AssertionError("Unknown cell type!");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The holder gets the whole CellState along with its row, so it can consult the model
        // while binding.
        Object item = getItem(position);
        holder.bind(item, this.items);
    }

    public int getDataCount() {
        return items == null ? 0 : items.getDataCount();
    }

    public int getFutureCount() {
        return items == null ? 0 : items.getFutureCount();
    }

    public int getCompletedCount() {
        return items == null ? 0 : items.getCompletedCount();
    }

    public boolean isDataEmpty() {
        return items == null || items.isEmpty();
    }

    public Object getItem(int position) {
        // Positions are resolved against the current flags, so the same index can name a different
        // row after a flag changes.
        return items == null || items.isEmpty() ? null : items.getItem(showCompleted, showFuture, showOverdue, showMedications, showSummary, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is chosen from the row's class and state, and so decides which layout and
        // which action buttons a row gets. A class not handled below throws an AssertionError.
        Object item = getItem(position);

        final CellType type;
        if (item instanceof Appointment2) {
            Appointment2 appt = (Appointment2) item;
            if (appt.getStatus() == Appointment2.AppointmentStatus.COMPLETED) {
                type = CellType.CELL_STATUS_COMPLETED;
            } else if (patientContext != null
                    && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)
                    && ToDoUtils.isMobileOptimized(patientContext)
                    && (appt.getStatus() == Appointment2.AppointmentStatus.IN_PROGRESS
                    || appt.getStatus() == Appointment2.AppointmentStatus.NOT_STARTED)) {
                type = CellType.CELL_ACTION_ONE;
            } else {
                type = CellType.CELL_ACTION_NONE;
            }
        } else if (item instanceof HealthAdvisory) {
            HealthAdvisory ha = (HealthAdvisory) item;
            // A pending advisory is shown like a completed one, with no buttons. Any other
            // unfinished advisory gets two actions.
            if (ha.getStatus() == HealthAdvisory.AdvisoryStatus.PENDING || ha.isCompleted()) {
                type = CellType.CELL_STATUS_COMPLETED;
            } else {
                type = CellType.CELL_ACTION_TWO;
            }
        } else if (item instanceof TaskInstance) {
            TaskInstance t = (TaskInstance) item;
            // Education and questionnaire tasks never get action buttons. They show as completed
            // or plain, and are opened by tapping the cell.
            if (t.getTaskType() == Task.TaskType.EDUCATION
                    || t.getTaskType() == Task.TaskType.QUESTIONNAIRE) {
                if (t.isDone()) {
                    type = CellType.CELL_STATUS_COMPLETED;
                } else {
                    type = CellType.CELL_ACTION_NONE;
                }
            } else if (t.getTask().isProgressTask()) {
                if (t.isDone()) {
                    type = CellType.CELL_ACTION_PROGRESS_COMPLETED;
                } else {
                    if (t.isActionableNow()) {
                        type = CellType.CELL_ACTION_PROGRESS;
                    } else {
                        type = CellType.CELL_ACTION_NONE;
                    }
                }
            } else {
                if (t.isDone()) {
                    type = CellType.CELL_STATUS_COMPLETED;
                } else if (t.isActionableNow() && t.isConfirmable() && t.canTakeAction()) {
                    type = CellType.CELL_ACTION_TWO;
                } else {
                    type = CellType.CELL_ACTION_NONE;
                }
            }
        } else if (item instanceof FutureItem) {
            type = CellType.CELL_FUTURE;
        } else if (item instanceof MedsBucketItem) {
            type = CellType.CELL_MEDS_BUCKET;
        } else if (item instanceof TaskGroup) {
            TaskGroup tg = (TaskGroup) item;
            if (tg.isComplete()) {
                type = CellType.CELL_STATUS_COMPLETED;
            } else {
                type = CellType.CELL_ACTION_TWO;
            }
        } else if (item instanceof DateHeaderItem) {
            type = CellType.CELL_HEADER;
        } else if (item instanceof DateLabelItem) {
            type = CellType.CELL_FOOTER;
        } else if (item instanceof ToDoCounts) {
            type = CellType.CELL_DAY_COMPLETE;
        } else if (item instanceof LinkItem) {
            type = CellType.CELL_LINK_CURRENT;
        } else {
            throw new AssertionError("Unsupported data type!" + item.getClass().getSimpleName());
        }


        return type.getIntegerValue();
    }

    // Notifies the adapter of the changes caused by a status update, including the day-complete cell appearing or disappearing.
    private void notifyChange(int position, int oldIndex, int newIndex, boolean wasUpdate, int removedIndex) {
        boolean wasInserted = oldIndex == -1 && newIndex != -1;
        boolean wasRemoved = oldIndex != -1 && newIndex == -1;

        // A removed row above the acted-on row shifts it up. For example, removedIndex 1 with
        // position 3 notifies removal of row 1 and continues with position 2.
        if (removedIndex != -1) {
            notifyItemRemoved(removedIndex);
            if (removedIndex < position) {
                position--;
            }
        }

        // When updateStatus reported true and the day-complete row did not appear, the acted-on
        // row, and the day-complete row if it vanished, are announced as removed, and no change
        // notification follows. If the row did appear, only notifyItemChanged(position) runs.
        if (wasUpdate) {
            if (!wasInserted) {
                if (wasRemoved) {
                    notifyItemRemoved(oldIndex);
                }
                notifyItemRemoved(position);
                return;
            }
        } else if (wasInserted) {
            notifyItemInserted(newIndex);
            position++;
        } else if (wasRemoved) {
            notifyItemRemoved(oldIndex);
            position--;
        }

        notifyItemChanged(position);
    }

    /**
     * Without a patient nothing happens: the model is not touched and no request is sent.
     */
    private void completeGroup(final int position, TaskGroup tg, final Task.TaskStatus status, final boolean withProgress) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }

        // Each request entry carries only the task id, instance key and new status of one group
        // member.
        final List<TaskInstance> toUpdate = new ArrayList<>();
        for (TaskInstance t : tg.getTasks()) {
            TaskInstance ti = new TaskInstance();
            ti.setTaskId(t.getTask().getId());
            ti.setInstanceKey(t.getTaskInstant());
            ti.setTaskStatus(status);
            toUpdate.add(ti);
        }

        // The prior statuses are captured in member order before the local update, so the error
        // listener can restore each member.
        final Task.TaskStatus[] oldStatuses = new Task.TaskStatus[tg.getTasks().size()];
        for (int i = 0; i < tg.getTasks().size(); i++) {
            oldStatuses[i] = tg.getTasks().get(i).getTaskStatus();
        }

        // The model and rows change before the request is sent, so the list reflects the new
        // status while the request is still pending.
        refreshAfterUpdate(position, status);

        ToDoComponentApi.getInstance().updateTasks(patientContext, toUpdate)
                .setCompleteListener(new RefreshCompleteListener(this, tg))
                .setErrorListener(new TaskUpdateErrorListener(this, tg, oldStatuses, withProgress))
                .run();
    }

    private void refreshAfterUpdate(int position, Task.TaskStatus status) {
        int oidx = items.indexOfItem(showCompleted, showFuture, showOverdue, showMedications, showSummary, new ToDoCounts());

        ListItem item = items.getItem(showCompleted, showFuture, showOverdue, showMedications, showSummary, position);
        Date d = items.getDate(showCompleted, showFuture, showOverdue, showMedications, showSummary, item);
        int dateIndex = items.indexOfDate(showCompleted, showFuture, showOverdue, showMedications, showSummary, d);

        boolean wasUpdate = items.updateStatus(item, showCompleted, status);
        int removedIndex = -1;
        // A date with no rows left after the update loses its header. Its former index is reported
        // as removed, for example 4 when the header was at 4 before.
        if (items.indexOfDate(showCompleted, showFuture, showOverdue, showMedications, showSummary, d) == -1) {
            removedIndex = dateIndex;
        }
        int nidx = items.indexOfItem(showCompleted, showFuture, showOverdue, showMedications, showSummary, new ToDoCounts());

        if (changeListener != null) {
            changeListener.onChanged();
        }

        notifyChange(position, oidx, nidx, wasUpdate, removedIndex);
    }

    /**
     * Returns early without a patient. The old status is read before refreshAfterUpdate, because
     * the listeners need it to report or restore the task's state.
     */
    private void updateTaskStatus(final int position, final TaskInstance task, final Task.TaskStatus status, final boolean withProgress) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }
        final Task.TaskStatus oldStatus = task.getTaskStatus();

        refreshAfterUpdate(position, status);

        if (fragment.getParentFragment() != null && fragment.getParentFragment().getFragmentManager() != null) {
            hostFragment = new WeakReference<Fragment>(fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment"));
        }

        // The status goes as the int form of its long value. Both listeners receive this adapter,
        // the task, its prior status and withProgress.
        ToDoComponentApi.getInstance().updateStatus(patientContext, task.getTask().getId(), task.getTaskInstant(), (int) status.getLongValue(), 0)
                .setCompleteListener(new ProgressCompleteListener(this, task, oldStatus, withProgress))
                .setErrorListener(new UpdateErrorListener(this, task, oldStatus, withProgress))
                .run();
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a CellState is set.
        return items == null ? 0 : items.getItemCount(showCompleted, showFuture, showOverdue, showMedications, showSummary);
    }

    public void setDrilldownListener(AdapterCallbacks drilldownListener) {
        this.drilldownListener = drilldownListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A null argument is ignored, so once a state is set it can be replaced but never cleared.
     */
    public void setItems(CellState items) {
        if (items != null) {
            this.items = items;
        }
    }

    void markMarCompleted() {
        int itemCount = getItemCount();
        // Rows are walked from the end, so rows removed by an update do not shift the rows still
        // to be visited.
        for (int i = itemCount - 1; i >= 0; i--) {
            Object item = getItem(i);

            if (item == null) {
                continue;
            }

            // Only MAR tasks that are incomplete and actionable now are completed, and only
            // incomplete MAR groups. Each match runs its own local update and its own request.
            if (item instanceof TaskInstance) {
                TaskInstance t = (TaskInstance) item;
                if (t.isActionableNow()
                        && t.getTaskType() == Task.TaskType.MAR
                        && t.getTaskStatus() == Task.TaskStatus.INCOMPLETE) {
                    updateTaskStatus(i, t, Task.TaskStatus.COMPLETED, true);
                }
            } else if (item instanceof TaskGroup) {
                TaskGroup tg = (TaskGroup) item;
                if (tg.isMar()
                        && tg.getType().getTaskType() == Task.TaskType.MAR
                        && tg.getStatus() == Task.TaskStatus.INCOMPLETE) {
                    completeGroup(i, tg, Task.TaskStatus.COMPLETED, true);
                }
            }
        }
    }

    /**
     * Acts on the first row holding the given task id and instance key by simulating a tap on it.
     * For a meds bucket, the bucket row itself is tapped, which opens the meds drilldown. Nothing
     * happens when no row matches.
     */
    public void scrollToTask(String task, String instanceGuid) {
        for (int i = 0; i < getItemCount(); i++) {
            Object item = getItem(i);
            if (item == null) {
                continue;
            }

            if (item instanceof TaskInstance) {
                TaskInstance t = (TaskInstance) item;
                if (t.getTask().getId().equals(task) && t.getTaskInstant().equals(instanceGuid)) {
                    onCellClick(i);
                    return;
                }
            } else if (item instanceof MedsBucketItem) {
                MedsBucketItem mbi = (MedsBucketItem) item;
                List<TaskInstance> tasksToCheck = mbi.getTasks();
                List<TaskGroup> groupsToCheck = mbi.getGroups();

                // Bucket contents are checked as direct tasks first, then the tasks inside each
                // group.
                for (TaskInstance t : tasksToCheck) {
                    if (t.getTask().getId().equals(task) && t.getTaskInstant().equals(instanceGuid)) {
                        onCellClick(i);
                        return;
                    }
                }

                for (TaskGroup g : groupsToCheck) {
                    for (TaskInstance t : g.getTasks()) {
                        if (t.getTask().getId().equals(task) && t.getTaskInstant().equals(instanceGuid)) {
                            onCellClick(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The day-complete row is redrawn at its current index, and the model is refreshed afterwards.
     */
    public void refreshData() {
        ToDoCounts counts = new ToDoCounts();
        int idx = items.indexOfItem(showCompleted, showFuture, showOverdue, showMedications, showSummary, counts);
        if (idx != -1) {
            notifyItemChanged(idx);
        }

        items.refresh();
    }

    /**
     * The model is refreshed before the full notification because the set of visible rows changes
     * with the flag.
     */
    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;

        if (items != null) {
            items.refresh();
        }

        notifyDataSetChanged();
    }

    /**
     * Hides overdue, future and medication rows and enables summary mode; showCompleted keeps its
     * current value.
     */
    public void showSummaryItems() {
        showMedications = false;
        showFuture = false;
        showOverdue = false;
        showSummary = true;

        if (items != null) {
            items.refresh();
        }

        notifyDataSetChanged();
    }

    /**
     * Turns every section on and summary mode off.
     */
    public void showAllItems() {
        showOverdue = true;
        showFuture = true;
        showCompleted = true;
        showMedications = true;
        showSummary = false;

        if (items != null) {
            items.refresh();
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike isDataEmpty, which returns true for a null state, this returns false until a state is
     * set.
     */
    public boolean hasNoData() {
        if (items == null) {
            return false;
        }

        return items.hasNoData();
    }

    @Override
    public void onCellClick(int position) {
        Object item = getItem(position);

        if (item == null) {
            return;
        }

        // Dispatch is by row class. Appointments, task instances and advisories open other
        // screens, future rows expand in place, and meds buckets and links drill down.
        if (item instanceof Appointment2) {
            openAppointment((Appointment2) item);
        } else if (item instanceof TaskInstance) {
            openTaskAction((TaskInstance) item);
        } else if (item instanceof FutureItem) {
            // removeFuture returns -1 when nothing changed, or the number of rows it revealed. For
            // example, 3 at position 7 removes row 7 and inserts rows 7 through 9.
            int oldCount = items.removeFuture((FutureItem) item);
            if (oldCount == -1) {
                return;
            }
            notifyItemRemoved(position); //Remove the existing item
            if (oldCount > 0) {
                notifyItemRangeInserted(position, oldCount); //Add the newly visible items at this spot.
            }
        } else if (item instanceof MedsBucketItem) {
            if (host != null && host.get() != null) {
                // The drilldown is targeted at the parent fragment so results return there. The
                // drilldown listener is expanded before launch, and the progress data fragment
                // inside the host fragment is then told not to show finished items.
                Fragment f = ToDoDrilldownFactory.createMedsDrilldown(patientContext, (MedsBucketItem) item, showOverdue);
                drilldownListener.setCollapsed(false);
                f.setTargetFragment(fragment.getParentFragment(), 0);
                host.get().launchComponentFragment(f, NavigationType.DRILLDOWN);

                if (fragment.getParentFragment() != null && fragment.getParentFragment().getFragmentManager() != null) {
                    Fragment tmpHostF = fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                    if (tmpHostF != null && tmpHostF instanceof ToDoHostFragment) {
                        Fragment dataF = tmpHostF.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                        if (dataF instanceof ToDoProgressDataFragment) {
                            ((ToDoProgressDataFragment) dataF).setShowFinished(false);
                        }
                    }
                }
            }
        } else if (item instanceof LinkItem) {
            LinkItem i = (LinkItem) item;
            // Only the two link modes from today act. Any other mode is ignored.
            switch (i.getMode()) {
                case TODAY_TO_FUTURE:
                    drilldownListener.onShowFuture();
                    return;
                case TODAY_TO_OVERDUE:
                    drilldownListener.onShowOverdue();
                    return;
                default:
                    return;
            }
        } else if (item instanceof HealthAdvisory) {
            // An advisory tap shows the contact-clinic dialog only when the conditions in
            // showContactClinicDialog hold; otherwise it does nothing.
            showContactClinicDialog((HealthAdvisory) item);
        }
    }

    @Override
    public void onFirstAction(int position) {
        Object item = getItem(position);

        if (item == null) {
            return; //No item
        }

        if (item instanceof TaskInstance) {
            updateTaskStatus(position, (TaskInstance) item, Task.TaskStatus.COMPLETED, true);
        } else if (item instanceof TaskGroup) {
            completeGroup(position, (TaskGroup) item, Task.TaskStatus.COMPLETED, true);
        } else if (item instanceof HealthAdvisory) {
            openHealthAdvisory((HealthAdvisory) item, 1);
        }
    }

    @Override
    public void onSecondAction(int position) {
        Object item = getItem(position);

        if (item == null) {
            return; //No item
        }

        if (item instanceof Appointment2) {
            openCheckin((Appointment2) item);
        } else if (item instanceof TaskInstance) {
            TaskInstance t = (TaskInstance) item;

            Task.TaskStatus status;
            switch (t.getTaskStatus()) {
                case INCOMPLETE:
                    status = Task.TaskStatus.SKIPPED;
                    break;
                case COMPLETED: //Marking completed incomplete
                case SKIPPED:
                    status = Task.TaskStatus.INCOMPLETE;
                    break;
                default:
                    return;
            }
            updateTaskStatus(position, t, status, true);
        } else if (item instanceof HealthAdvisory) {
            openHealthAdvisory((HealthAdvisory) item, 2);
        } else if (item instanceof TaskGroup) {
            TaskGroup tg = (TaskGroup) item;
            // A complete group is reopened as INCOMPLETE, and any other group is skipped as a
            // whole.
            completeGroup(position, tg, tg.isComplete() ? Task.TaskStatus.INCOMPLETE : Task.TaskStatus.SKIPPED, true);
        }
    }

    /**
     * The index is passed on unchanged as the first argument of sendTaskStatus. Afterwards the
     * host fragment, found by tag in the parent's fragment manager, is asked to reload its tasks.
     */
    public void onStatusUpdated(int index, String itemId, String instanceId) {
        sendTaskStatus(index, itemId, instanceId);

        Fragment taskHost = null;
        if (fragment.getParentFragment() != null && fragment.getParentFragment().getFragmentManager() != null) {
            taskHost = fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        }

        if (taskHost instanceof ToDoHostFragment) {
            ((ToDoHostFragment) taskHost).refreshTasks();
        }

    }

    /**
     * Records the status to keep for a task: it clears the submitting flag, writes the status into
     * the model, and refreshes the whole list. A true allowRetry also shows the update-failed
     * toast.
     */
    void onTaskUpdateResult(TaskInstance task, Task.TaskStatus status, boolean allowRetry) {
        task.setSubmitting(false);
        task.setTaskStatus(status);

        items.updateTask(task);
        items.refresh();
        notifyDataSetChanged();
        if (allowRetry) {
            ToastUtil.makeText(fragment.getContext(), R.string.wp_todo_service_puttask_failed, 0).show();
        }

        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    private void showContactClinicDialog(HealthAdvisory ha) {
        // The dialog appears only for advisories that cannot be scheduled and require clinic
        // contact.
        if (!ha.canSchedule(patientContext)
                && ha.requiresClinicContact(patientContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            builder.setTitle(ha.getName());
            builder.setMessage(fragment.getContext().getString(R.string.wp_todo_contact_clinic_for_hm_request_appointment));
            builder.setPositiveButton(R.string.wp_generic_ok, null);
            // The dialog is shown before its button is styled, because AlertDialog creates its
            // buttons only on show. With a null listener and outside taps disabled, OK is the only
            // way to dismiss it.
            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Nothing opens when the appointment component or its intent is unavailable. The intent is
     * started from the parent fragment, so the result goes there.
     */
    private void openAppointment(Appointment2 item) {
        IAppointmentComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);

        if (api != null) {
            Intent i = api.getFutureAppointmentActivityIntent(patientContext, fragment.getContext(), item.getCsn(), item.getOrgInfo().getOrganizationId());
            if (i != null) {
                fragment.getParentFragment().startActivityForResult(i, 1001);
            }
        }
    }

    /**
     * Rows without a task or task type are ignored. Each supported type asks its component for a
     * fragment or intent and does nothing when that component is absent.
     */
    private void openTaskAction(TaskInstance item) {
        if (item.getTask() == null || item.getTask().getType() == null) {
            return;
        }

        Intent i = null;
        int rc = -1;
        switch (item.getTask().getType()) {
            case EDUCATION:
                IEducationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
                // The receiver is registered before the education fragment launches, so status
                // broadcasts sent from it reach this adapter. A missing fragment shows a server
                // error toast instead.
                if (api != null && item.getTaskGroupKey() != null) {
                    MyChartWebViewFragment eduF = api.getEducationFragment(patientContext,item.getTaskGroupKey(), item.getTask().getId(), item.getTaskInstant(), item.getTask().getTitle(), true, MyChartWebViewFragment.ButtonStyle.CLOSE);
                    if (eduF != null) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("EDUCATION_POINT_STATUS_UPDATE");
                        LocalBroadcastManager.getInstance(fragment.getContext()).registerReceiver(educationStatusReceiver, intentFilter);
                        host.get().launchComponentFragment(eduF, NavigationType.NEW_WORKFLOW);
                    } else {
                        ToastUtil.makeText(fragment.getContext(), R.string.wp_generic_servererror, 0).show();
                    }
                }

                break;
            case FLOWSHEET:
                String flowsheetTrigger = item.getTask().getFlowsheetId();

                // A blank flowsheet id opens the general tracking screen. Otherwise the id is
                // appended to a deep link and launched for the current patient.
                if (flowsheetTrigger == null || flowsheetTrigger.isEmpty()) {
                    ITrackMyHealthComponentAPI tmhApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TrackMyHealth, ITrackMyHealthComponentAPI.class);

                    if (tmhApi != null) {
                        i = tmhApi.getTrackMyHealthActivityIntent(patientContext, fragment.getContext());
                        rc = 1004;
                        if (i != null) {
                            fragment.getParentFragment().startActivityForResult(i, rc);
                        }
                    }
                } else {
                    IDeepLinkComponentAPI linkApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);

                    if (linkApi != null) {
                        linkApi.launchActivity(fragment.getContext(), patientContext.getPatient(), "epichttp://pefltdtl?id=" + flowsheetTrigger, null);
                    }
                }
                break;
            case QUESTIONNAIRE:
                IQuestionnairesBridgingComponentAPI qApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);

                if (qApi != null) {
                    i = qApi.getPatientAssignedQuestionnaireActivityIntent(patientContext, fragment.getContext(), item.getQuestionnaireKey(), item.getTask().getId(), item.getTaskInstant());
                    rc = 1003;
                    if (i != null) {
                        fragment.getParentFragment().startActivityForResult(i, rc);
                    }
                }
                break;
            default:
                break;
        }

        // This reset runs after every task type, even when nothing was opened.
        if (fragment.getParentFragment() != null && fragment.getParentFragment().getFragmentManager() != null) {
            Fragment tmpHostF = fragment.getParentFragment().getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (tmpHostF != null && tmpHostF instanceof ToDoHostFragment) {
                Fragment dataF = tmpHostF.getChildFragmentManager().findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
                if (dataF instanceof ToDoProgressDataFragment) {
                    ((ToDoProgressDataFragment) dataF).setShowFinished(false);
                }
            }
        }
    }

    /**
     * The three builders are filled in by buildHealthAdvisoryText, with the milestone builder
     * seeded with the advisory title. Nothing opens when the component is missing or the advisory
     * name is blank.
     */
    private void openHealthAdvisory(final HealthAdvisory ha, final int action) {
        StringBuilder mwebInternalId = new StringBuilder();
        StringBuilder mwebProtocolId = new StringBuilder();
        StringBuilder mwebMilestoneId = new StringBuilder(ToDoUtils.getHealthAdvisoryTitle(ha, fragment.getContext()));
        MutableInt statusColor = new MutableInt(R.color.wp_HealthAdvisory_Unknown);

        ToDoUtils.buildHealthAdvisoryText(ha, fragment.getContext(), mwebInternalId, mwebProtocolId, statusColor, mwebMilestoneId);

        IMyChartRefComponentAPI mychartWebApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (mychartWebApi != null && !StringUtils.isNullOrWhiteSpace(ha.getName())) {
            // Action 1 always opens the advisory details. Action 2 opens scheduling when the
            // advisory can be scheduled, and otherwise falls back to the details.
            switch (action) {
                case 1:
                    Intent i = mychartWebApi.getHealthAdvisoryActivityIntent(patientContext, fragment.getContext(), ha.getTopicId(),
                            mwebInternalId.toString(), mwebMilestoneId.toString(), ha.getName());
                    if (i != null) {
                        fragment.getParentFragment().startActivityForResult(i, 1);
                    }
                    break;
                case 2:
                    if (!ha.canSchedule(patientContext)) {
                        Intent a = mychartWebApi.getHealthAdvisoryActivityIntent(patientContext, fragment.getContext(), ha.getTopicId(),
                                mwebInternalId.toString(), mwebMilestoneId.toString(), ha.getName());
                        if (a != null) {
                            fragment.getParentFragment().startActivityForResult(a, 1);
                        }
                    } else {
                        Intent appointmentIntent = mychartWebApi.getHealthAdvisoryScheduleAppointmentActivityIntent(patientContext, fragment.getContext(), ha.getScheduleReasonForVisitId(), ha.getTopicId(), false);
                        if (appointmentIntent != null) {
                            fragment.getParentFragment().startActivityForResult(appointmentIntent, 2);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * The itemId parameter carries the list index given to onStatusUpdated. The call is skipped
     * when no to-do component is registered.
     */
    private void sendTaskStatus(final int itemId, final String taskId, final String instanceId) {
        IToDoComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (api != null) {
            api.updateTaskStatus(patientContext, fragment.getContext(), taskId, instanceId, 1, itemId);
        }

    }

    private void openCheckin(Appointment2 item) {
        IAppointmentComponentAPI appointmentComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        // The guard checks the value from getCsn, while the check-in intent is built from
        // getActiveCsn.
        if (appointmentComponentAPI != null && !StringUtils.isNullOrWhiteSpace(item.getCsn())) {

            Intent i = appointmentComponentAPI.getEcheckinActivityIntent(patientContext, fragment.getContext(), item.getActiveCsn());
            if (i != null) {
                fragment.getParentFragment().startActivityForResult(i, 3);
            }
        }
    }

    /**
     * The integer values serve as RecyclerView view types and must stay distinct, since
     * fromIntegerValue returns the first match. The link types use a separate range from 100.
     */
    public enum CellType {
        CELL_STATUS_COMPLETED(0),
        CELL_ACTION_ONE(1),
        CELL_ACTION_TWO(2),
        CELL_ACTION_NONE(3),
        CELL_FUTURE(4),
        CELL_HEADER(5),
        CELL_DAY_COMPLETE(6),
        CELL_MEDS_BUCKET(7),
        CELL_FOOTER(8),
        CELL_ACTION_PROGRESS(9),
        CELL_ACTION_PROGRESS_COMPLETED(10),

        CELL_LINK_OVERDUE(101),
        CELL_LINK_FUTURE(102),
        CELL_LINK_CURRENT(100),

        CELL_UNKNOWN(-1);

        private final int _value;

        CellType(int value) {
            _value = value;
        }

        /**
         * Linear scan over all constants. For example, 7 yields CELL_MEDS_BUCKET and 11 yields
         * CELL_UNKNOWN.
         */
        public static CellType fromIntegerValue(int value) {
            CellType retVal = CellType.CELL_UNKNOWN;
            for (CellType type : CellType.values()) {
                if (type.getIntegerValue() == value) {
                    retVal = type;
                    break;
                }
            }

            return retVal;
        }

        public int getIntegerValue() {
            return _value;
        }
    }

    /**
     * The two label getters are read when link holders are created. The other three methods are
     * called from onCellClick and assume a listener has been set.
     */
    interface AdapterCallbacks {
        void onShowOverdue();

        void onShowFuture();

        int getFirstLabelRes();

        int getSecondLabelRes();

        void setCollapsed(boolean collapsed);
    }

    /**
     * onChanged fires after each local status change in refreshAfterUpdate and after
     * onTaskUpdateResult, so counts shown outside the list can follow.
     */
    interface ChangeListener {
        void onChanged();
    }

}
