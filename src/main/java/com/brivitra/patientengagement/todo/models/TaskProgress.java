package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * The patient's progress on the tasks of one type.
 */
public class TaskProgress {

    @SerializedName("TaskType")
    private Task2.TaskType taskType;

    public TaskProgress(Task2.TaskType taskType) {
        this.taskType = taskType;
    }

    public Task2.TaskType getTaskType() {
        return taskType;
    }
}
