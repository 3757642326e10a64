package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.cells.DateHeaderItem;
import com.brivitra.patientengagement.todo.cells.DateLabelItem;
import com.brivitra.patientengagement.todo.cells.LinkItem;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows of the To Do lists.
 */
public class CellState {

    /**
     * One row of a To Do list. A row is no task, header or selectable item unless it says so.
     */
    public abstract static class ListItemBase implements ListItem {
        public ListItem toItem() {
            return this;
        }

        public Date getDate() {
            return null;
        }

        public int getSortIndex() {
            return 0;
        }

        public boolean isOverdue() {
            return false;
        }

        boolean isFuture() {
            return false;
        }

        boolean isFinished() {
            return false;
        }

        public boolean isHeader() {
            return false;
        }

        public boolean isTask() {
            return false;
        }

        public boolean isEditable() {
            return false;
        }

        public boolean isSelectable() {
            return false;
        }

        public boolean isSelected() {
            return false;
        }
    }

    /**
     * One occurrence of a task: the task and the instance that carries its time and status.
     */
    public static class TaskRow extends ListItemBase {
        private final Task2 task;
        private final TaskInstance instance;
        private final Date date;

        TaskRow(Task2 task, TaskInstance instance) {
            this.task = task;
            this.instance = instance;
            this.date = parseInstant(instance.getTaskInstant());
        }

        public Task2 getTask() {
            return task;
        }

        public TaskInstance getInstance() {
            return instance;
        }

        /**
         * When the occurrence is due; null when the instant cannot be read.
         */
        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public ListItem toItem() {
            return instance;
        }

        @Override
        public boolean isTask() {
            return true;
        }

        @Override
        public boolean isOverdue() {
            return !instance.isFinished() && date != null && date.before(DateUtil.getBeginningOfDay(new Date()));
        }

        /**
         * Due tomorrow or later.
         */
        @Override
        boolean isFuture() {
            return date != null && !DateUtil.isDateBeforeTomorrow(date);
        }

        @Override
        boolean isFinished() {
            return instance.isFinished();
        }
    }

    /**
     * An item with a cell of its own: an appointment, a health advisory, or a medication group
     * (the medications of one reminder group due at one time).
     */
    public static class ItemRow extends ListItemBase {
        private final ListItem item;
        private final Date date;

        ItemRow(ListItem item, Date date) {
            this.item = item;
            this.date = date;
        }

        @Override
        public ListItem toItem() {
            return item;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public boolean isOverdue() {
            return !isFinished() && date != null && date.before(DateUtil.getBeginningOfDay(new Date()));
        }

        @Override
        boolean isFuture() {
            return date != null && !DateUtil.isDateBeforeTomorrow(date);
        }

        /**
         * A medication group whose doses are all taken or skipped, a satisfied advisory, a visit
         * checked in.
         */
        @Override
        boolean isFinished() {
            return item instanceof MedsBucketItem && ((MedsBucketItem) item).isResolved()
                    || item instanceof HealthAdvisory && ((HealthAdvisory) item).isCompleted()
                    || item instanceof Appointment2 && ((Appointment2) item).getStatus() == Appointment2.AppointmentStatus.COMPLETED;
        }
    }

    /**
     * Puts a link before the tasks of one side of today (the overdue or the future tasks).
     */
    public static class ToDoDateRule {
        private final LinkItem.SectionMode mode;

        public ToDoDateRule(LinkItem.SectionMode mode) {
            this.mode = mode;
        }

        public LinkItem.SectionMode getMode() {
            return mode;
        }
    }

    private final List<ListItemBase> items = new ArrayList<>();
    private TimeZoneChange timeZoneChange;
    /**
     * The cells last shown for a set of filters (see getCells), and whether the future tasks
     * folded into a FutureItem were opened.
     */
    private List<ListItem> cells;
    private String cellsKey;
    private boolean futureShown;
    /**
     * The notes shown below the tasks of a day (see addDateLabel).
     */
    private final Map<Date, DateLabelItem> labels = new HashMap<>();
    /**
     * The medication occurrences shown in a medication group rather than on their own.
     */
    private final Set<TaskInstance> grouped = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Makes the rows: one per occurrence of each task, appointment and health advisory, in time
     * order, and one per group of medications due together.
     */
    public void loadItems(PatientContext patientContext, List<Appointment2> appointments, List<HealthAdvisory> healthAdvisories,
                          List<Object> items, List<Task2> tasks, List<Object> groups, List<Object> buckets, TimeZoneChange timeZoneChange) {
        this.timeZoneChange = timeZoneChange;
        this.items.clear();
        grouped.clear();
        List<ListItemBase> rows = new ArrayList<>();
        Map<String, List<TaskInstance>> medGroups = new LinkedHashMap<>();
        if (tasks != null) {
            for (Task2 task : tasks) {
                for (TaskInstance instance : task.getInstances()) {
                    TaskRow row = new TaskRow(task, instance);
                    // the list cells read the task, the patient and the due time from the instance
                    instance.setTask(task);
                    instance.setPatientContext(patientContext);
                    instance.setDueTime(row.getDate());
                    rows.add(row);
                    if (task.getType() == Task.TaskType.MAR && instance.getGroupID() != null && row.getDate() != null) {
                        String key = instance.getGroupID() + "@" + row.getDate().getTime();
                        if (!medGroups.containsKey(key)) {
                            medGroups.put(key, new ArrayList<>());
                        }
                        medGroups.get(key).add(instance);
                    }
                }
            }
        }
        for (List<TaskInstance> medGroup : medGroups.values()) {
            if (medGroup.size() > 1) {
                grouped.addAll(medGroup);
                rows.add(new ItemRow(new MedsBucketItem(medGroup), medGroup.get(0).getDueDate()));
            }
        }
        for (int i = 0; appointments != null && i < appointments.size(); i++) {
            rows.add(new ItemRow(appointments.get(i), appointments.get(i).getDateTime()));
        }
        for (int i = 0; healthAdvisories != null && i < healthAdvisories.size(); i++) {
            rows.add(new ItemRow(healthAdvisories.get(i), healthAdvisories.get(i).getEffectiveDueDate()));
        }
        rows.sort((a, b) -> {
            if (a.getDate() == null || b.getDate() == null) {
                return a.getDate() == null ? (b.getDate() == null ? 0 : 1) : -1;
            }
            return a.getDate().compareTo(b.getDate());
        });
        this.items.addAll(rows);
    }

    /**
     * The rows of a drilldown: those of the tasks, then the given instances and the instances of
     * the groups, each already knowing its task.
     */
    public void setData(PatientContext patientContext, List<Appointment2> appointments, List<HealthAdvisory> healthAdvisories, List<Object> items,
                        List<Task2> tasks, List<TaskInstance> instances, List<TaskGroup> groups, TimeZoneChange timeZoneChange) {
        loadItems(patientContext, appointments, healthAdvisories, items, tasks, null, null, timeZoneChange);
        List<TaskInstance> given = new ArrayList<>();
        if (instances != null) {
            given.addAll(instances);
        }
        for (int i = 0; groups != null && i < groups.size(); i++) {
            given.addAll(groups.get(i).getTasks());
        }
        for (TaskInstance instance : given) {
            if (instance.getTask() != null) {
                this.items.add(new TaskRow(instance.getTask(), instance));
            }
        }
        refresh();
    }

    /**
     * Shows the label below the tasks of the day of the date.
     */
    public void addDateLabel(Date date, DateLabelItem label) {
        if (date != null) {
            labels.put(DateUtil.getBeginningOfDay(date), label);
            refresh();
        }
    }

    /**
     * Gives the rows' instances the patient they are shown for, so their actions can be taken.
     */
    public void bindCells(Context context, PatientContext patientContext) {
        for (TaskRow row : getTaskRows()) {
            row.getInstance().setPatientContext(patientContext);
        }
        refresh();
    }

    public List<ListItemBase> getItems() {
        return items;
    }

    /**
     * The open rows due before today.
     */
    public int getOverdueCount() {
        int count = 0;
        for (ListItemBase row : items) {
            if (!isOpenCell(row)) {
                continue;
            }
            if (row.getDate() != null && DateUtil.isDateInPast(DateUtil.getBeginningOfDay(row.getDate()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The open rows due after today.
     */
    public int getFutureCount() {
        int count = 0;
        for (ListItemBase row : items) {
            if (!isOpenCell(row)) {
                continue;
            }
            if (row.getDate() != null && !DateUtil.isDateBeforeTomorrow(row.getDate())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The rows are grouped by day when there are open tasks at all.
     */
    public boolean shouldGroupByDate() {
        return !getOpenRows().isEmpty();
    }

    /**
     * Puts the rule's link before the first open task of its side of today.
     */
    public void applyDateRule(Date now, ToDoDateRule rule) {
        Date startOfToday = DateUtil.getBeginningOfDay(now);
        Date startOfTomorrow = new Date(startOfToday.getTime() + 24L * 60 * 60 * 1000);
        boolean overdue = rule.getMode() == LinkItem.SectionMode.TODAY_TO_OVERDUE;
        int first = -1;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isOpenCell(items.get(i))) {
                Date date = items.get(i).getDate();
                boolean onSide = date != null && (overdue ? date.before(startOfToday) : !date.before(startOfTomorrow));
                if (onSide) {
                    if (first < 0) {
                        first = i;
                    }
                    count++;
                }
            }
        }
        if (first >= 0) {
            items.add(first, new LinkItem(rule.getMode(), count));
        }
    }

    /**
     * The number of open occurrences of each kind of task.
     */
    public Hashtable<Task.TaskType, Integer> getCounts() {
        Hashtable<Task.TaskType, Integer> counts = new Hashtable<>();
        for (TaskRow row : getOpenRows()) {
            Task.TaskType type = row.getTask().getType() != null ? row.getTask().getType() : Task.TaskType.GENERIC;
            Integer count = counts.get(type);
            counts.put(type, count == null ? 1 : count + 1);
        }
        return counts;
    }

    /**
     * Whether the patient wants to hear when the device's time zone differs from the reminders'.
     */
    public boolean hasTimeZoneChange() {
        return timeZoneChange != null && timeZoneChange.isAlertWhenTimeZoneDiffers();
    }

    /**
     * Takes the statuses the meds drilldown gave to the occurrences of its group.
     */
    public void setMedsBucketItem(MedsBucketItem item) {
        for (TaskInstance changed : item.getInstances()) {
            for (TaskRow row : getTaskRows()) {
                TaskInstance instance = row.getInstance();
                if (instance.getTaskInstant() != null && instance.getTaskInstant().equals(changed.getTaskInstant())
                        && changed.getTask() != null && row.getTask().getId().equals(changed.getTask().getTaskId())) {
                    instance.setTaskStatus(changed.getTaskStatus());
                }
            }
        }
    }

    /**
     * The open task rows of one side of today (overdue or future), for the list of that section.
     */
    public CellState section(LinkItem.SectionMode mode) {
        CellState section = new CellState();
        section.timeZoneChange = timeZoneChange;
        section.grouped.addAll(grouped);
        for (ListItemBase row : items) {
            if ((row instanceof TaskRow || row instanceof ItemRow) && !row.isFinished()
                    && (mode == LinkItem.SectionMode.TODAY_TO_OVERDUE ? row.isOverdue() : row.isFuture())) {
                section.items.add(row);
            }
        }
        return section;
    }

    /**
     * The cells of the list for the given filters: each day's header, then its task instances,
     * appointments, health advisories and medication groups (whose doses are not shown again);
     * finished ones only with showCompleted, overdue ones only with showOverdue; future ones only
     * with showFuture, else folded into one FutureItem until it is opened. The summary shows
     * today's tasks only.
     */
    private List<ListItem> getCells(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary) {
        String key = showCompleted + "," + showFuture + "," + showOverdue + "," + showMedications + "," + showSummary;
        if (cells != null && key.equals(cellsKey)) {
            return cells;
        }
        List<ListItem> list = new ArrayList<>();
        Date day = null;
        int folded = 0;
        for (ListItemBase row : items) {
            if (!(row instanceof TaskRow || row instanceof ItemRow) || grouped.contains(row.toItem())) {
                continue;
            }
            boolean medication = row instanceof TaskRow ? ((TaskRow) row).getTask().getType() == Task.TaskType.MAR : row.toItem() instanceof MedsBucketItem;
            if (row.isFinished() && !showCompleted
                    || row.isOverdue() && (!showOverdue || showSummary)
                    || !showMedications && medication) {
                continue;
            }
            if (row.isFuture() && (showSummary || !showFuture && !futureShown)) {
                folded++;
                continue;
            }
            Date rowDay = row.getDate() != null ? DateUtil.getBeginningOfDay(row.getDate()) : null;
            if (rowDay != null && !rowDay.equals(day)) {
                if (labels.containsKey(day)) {
                    list.add(labels.get(day));
                }
                list.add(DateHeaderItem.of(rowDay));
                day = rowDay;
            }
            list.add(row.toItem());
        }
        if (day != null && labels.containsKey(day)) {
            list.add(labels.get(day));
        }
        if (folded > 0 && !showSummary) {
            list.add(new FutureItem(folded));
        }
        cells = list;
        cellsKey = key;
        return list;
    }

    public ListItem getItem(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary, int position) {
        List<ListItem> list = getCells(showCompleted, showFuture, showOverdue, showMedications, showSummary);
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public int getItemCount(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary) {
        return getCells(showCompleted, showFuture, showOverdue, showMedications, showSummary).size();
    }

    /**
     * The position of the item among the cells, or -1 when the filters hide it.
     */
    public int indexOf(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary, Object item) {
        return getCells(showCompleted, showFuture, showOverdue, showMedications, showSummary).indexOf(item);
    }

    /**
     * The position of the first cell of the same kind as the given one (the day's counts), or -1.
     */
    public int indexOfItem(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary, ListItem kind) {
        List<ListItem> list = getCells(showCompleted, showFuture, showOverdue, showMedications, showSummary);
        for (int i = 0; i < list.size(); i++) {
            if (kind.isSameType(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The day of the header above the item, or null.
     */
    public Date getDate(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary, ListItem item) {
        List<ListItem> list = getCells(showCompleted, showFuture, showOverdue, showMedications, showSummary);
        for (int i = list.indexOf(item); i >= 0; i--) {
            if (list.get(i) instanceof DateHeaderItem) {
                return ((DateHeaderItem) list.get(i)).getDate();
            }
        }
        return null;
    }

    /**
     * The position of the header of the day, or -1 when no cell of that day is shown.
     */
    public int indexOfDate(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showMedications, boolean showSummary, Date date) {
        List<ListItem> list = getCells(showCompleted, showFuture, showOverdue, showMedications, showSummary);
        for (int i = 0; date != null && i < list.size(); i++) {
            if (list.get(i) instanceof DateHeaderItem && date.equals(((DateHeaderItem) list.get(i)).getDate())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the item the status while it is sent; tells whether the item leaves the list (a
     * finished item while finished ones are hidden). A header left without items goes with it.
     */
    public boolean updateStatus(ListItem item, boolean showCompleted, Task.TaskStatus status) {
        if (item instanceof TaskInstance) {
            ((TaskInstance) item).setTaskStatus(status);
            ((TaskInstance) item).setSubmitting(true);
        } else if (item instanceof TaskGroup) {
            for (TaskInstance instance : ((TaskGroup) item).getTasks()) {
                instance.setTaskStatus(status);
                instance.setSubmitting(true);
            }
        } else {
            return false;
        }
        refresh();
        return !showCompleted && status != Task.TaskStatus.INCOMPLETE;
    }

    /**
     * Takes the status the server settled on for an instance of the list.
     */
    public void updateTask(TaskInstance task) {
        for (TaskRow row : getTaskRows()) {
            if (row.getInstance() != task && row.getInstance().matches(task)) {
                row.getInstance().setTaskStatus(task.getTaskStatus());
            }
        }
        refresh();
    }

    /**
     * Opens the future tasks folded into the item; gives how many cells they add, or -1 when the
     * item is not in this list.
     */
    public int removeFuture(FutureItem item) {
        if (cells == null || !cells.contains(item)) {
            return -1;
        }
        futureShown = true;
        return item.getCount();
    }

    /**
     * Forgets the cells, so the next read follows the statuses and filters of now.
     */
    public void refresh() {
        cells = null;
        cellsKey = null;
    }

    public void rebuild() {
        refresh();
    }

    public int getDataCount() {
        return getTaskRows().size();
    }

    public int getCompletedCount() {
        return getTaskRows().size() - getOpenRows().size();
    }

    public boolean isEmpty() {
        for (ListItemBase item : items) {
            if (item instanceof TaskRow || item instanceof ItemRow) {
                return false;
            }
        }
        return true;
    }

    public boolean hasNoData() {
        return items.isEmpty();
    }

    private List<TaskRow> getTaskRows() {
        List<TaskRow> rows = new ArrayList<>();
        for (ListItemBase item : items) {
            if (item instanceof TaskRow) {
                rows.add((TaskRow) item);
            }
        }
        return rows;
    }

    /**
     * A row with a cell of its own (not in a medication group) that is not yet done.
     */
    private boolean isOpenCell(ListItemBase row) {
        return (row instanceof TaskRow || row instanceof ItemRow) && !row.isFinished() && !grouped.contains(row.toItem());
    }

    /**
     * The rows of occurrences not yet done or skipped.
     */
    private List<TaskRow> getOpenRows() {
        List<TaskRow> rows = new ArrayList<>();
        for (ListItemBase item : items) {
            if (item instanceof TaskRow && !((TaskRow) item).getInstance().isFinished()) {
                rows.add((TaskRow) item);
            }
        }
        return rows;
    }

    private static Date parseInstant(String instant) {
        if (instant == null) {
            return null;
        }
        try {
            return Date.from(Instant.parse(instant));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
