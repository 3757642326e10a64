package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.cells.LinkItem;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of the To Do lists.
 */
public class CellState {

    /**
     * One row of a To Do list.
     */
    public interface ListItemBase {
    }

    /**
     * One occurrence of a task: the task and the instance that carries its time and status.
     */
    public static class TaskRow implements ListItemBase {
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
        public Date getDate() {
            return date;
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
     * Makes the rows: one per occurrence of each task, in time order.
     */
    public void loadItems(com.brivitra.patientengagement.core.session.PatientContext patientContext, List<Appointment2> appointments, List<HealthAdvisory> healthAdvisories,
                          List<Object> items, List<Task2> tasks, List<Object> groups, List<Object> buckets, TimeZoneChange timeZoneChange) {
        this.timeZoneChange = timeZoneChange;
        this.items.clear();
        List<TaskRow> rows = new ArrayList<>();
        if (tasks != null) {
            for (Task2 task : tasks) {
                for (TaskInstance instance : task.getInstances()) {
                    rows.add(new TaskRow(task, instance));
                }
            }
        }
        rows.sort((a, b) -> {
            if (a.getDate() == null || b.getDate() == null) {
                return a.getDate() == null ? (b.getDate() == null ? 0 : 1) : -1;
            }
            return a.getDate().compareTo(b.getDate());
        });
        this.items.addAll(rows);
    }

    public List<ListItemBase> getItems() {
        return items;
    }

    /**
     * The open task rows due before today.
     */
    public int getOverdueCount() {
        int count = 0;
        for (TaskRow row : getOpenRows()) {
            if (row.getDate() != null && DateUtil.isDateInPast(DateUtil.getBeginningOfDay(row.getDate()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The open task rows due after today.
     */
    public int getFutureCount() {
        int count = 0;
        for (TaskRow row : getOpenRows()) {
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
            if (items.get(i) instanceof TaskRow && !((TaskRow) items.get(i)).getInstance().isFinished()) {
                Date date = ((TaskRow) items.get(i)).getDate();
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
