package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances of several tasks due at the same time (the medications of one dose) shown and marked
 * as one cell.
 */
public class TaskGroup implements ListItem {

    private final List<TaskInstance> tasks;

    public TaskGroup(List<TaskInstance> tasks) {
        this.tasks = tasks != null ? tasks : new ArrayList<TaskInstance>();
    }

    public List<TaskInstance> getTasks() {
        return tasks;
    }

    public List<TaskInstance> getTaskInstances() {
        return tasks;
    }

    /**
     * The task of the first instance; it gives the kind of the group.
     */
    public Task2 getTask() {
        return tasks.isEmpty() ? null : tasks.get(0).getTask();
    }

    public Task2 getType() {
        return getTask();
    }

    public boolean isMar() {
        for (TaskInstance task : tasks) {
            if (task.getTaskType() != Task.TaskType.MAR) {
                return false;
            }
        }
        return !tasks.isEmpty();
    }

    /**
     * COMPLETED or SKIPPED when every instance has that status, else INCOMPLETE.
     */
    public Task.TaskStatus getStatus() {
        return statusOf(tasks);
    }

    public boolean isComplete() {
        return getStatus() == Task.TaskStatus.COMPLETED;
    }

    public boolean isSkipped() {
        return getStatus() == Task.TaskStatus.SKIPPED;
    }

    public boolean isResolved() {
        return getStatus() != Task.TaskStatus.INCOMPLETE;
    }

    public boolean isActionable() {
        for (TaskInstance task : tasks) {
            if (!task.isActionableNow()) {
                return false;
            }
        }
        return !tasks.isEmpty();
    }

    public Date getScheduledTime() {
        return tasks.isEmpty() ? null : tasks.get(0).getDueDateForDisplay();
    }

    public Date getDate() {
        return getScheduledTime();
    }

    public PersonalizedGroup getTimeOfDay() {
        return tasks.isEmpty() ? null : tasks.get(0).getTimeOfDay();
    }

    public boolean hasMixedTimes() {
        for (TaskInstance task : tasks) {
            Date time = task.getDueDateForDisplay();
            if (time == null ? getScheduledTime() != null : !time.equals(getScheduledTime())) {
                return true;
            }
        }
        return false;
    }

    public boolean isTimeHidden() {
        return tasks.isEmpty() || tasks.get(0).isTimeHidden();
    }

    /**
     * The titles of the group's tasks.
     */
    public CharSequence getSummaryText(Context context) {
        StringBuilder text = new StringBuilder();
        for (TaskInstance task : tasks) {
            if (task.getTask() != null && task.getTask().getTitle() != null) {
                text.append(text.length() > 0 ? ", " : "").append(task.getTask().getTitle());
            }
        }
        return text;
    }

    public String getDetailText(Context context) {
        return context.getResources().getQuantityString(R.plurals.wp_todo_medication_count, tasks.size(), tasks.size());
    }

    public int getStatusIconRes() {
        return TaskInstance.getIconResource(Task.TaskType.MAR, getStatus());
    }

    public String getStatusText(Context context) {
        return TaskInstance.describeStatus(context, Task.TaskType.MAR, getStatus());
    }

    static Task.TaskStatus statusOf(List<TaskInstance> instances) {
        Task.TaskStatus status = null;
        for (TaskInstance instance : instances) {
            if (status != null && status != instance.getTaskStatus()) {
                return Task.TaskStatus.INCOMPLETE;
            }
            status = instance.getTaskStatus();
        }
        return status != null ? status : Task.TaskStatus.INCOMPLETE;
    }
}
