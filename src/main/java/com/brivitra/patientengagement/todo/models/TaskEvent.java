package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Something the patient did with one instance of a task (for example, saw it), as sent to the
 * server.
 */
public class TaskEvent {

    public enum EventType {
        @SerializedName("1")
        TASK_INSTANCE_VIEWED
    }

    @SerializedName("TaskID")
    private final String taskId;
    @SerializedName("TaskInstant")
    private final String taskInstant;
    @SerializedName("EventType")
    private final EventType eventType;

    public TaskEvent(TaskInstance instance, EventType eventType) {
        this.taskId = instance.getTaskId();
        this.taskInstant = instance.getTaskInstant();
        this.eventType = eventType;
    }
}
