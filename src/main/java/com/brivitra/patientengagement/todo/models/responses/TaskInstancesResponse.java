/*
 * Gson-mapped response with an "AllSuccess" flag and a "TaskInstances" list; only the list has a
 * getter, and having no initializer it is null when the key is absent.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskInstancesResponse {
    @SerializedName("AllSuccess")
    private boolean allSuccess;

    @SerializedName("TaskInstances")
    private List<TaskInstance> taskInstances;

    public List<TaskInstance> getTaskInstances() {
        return taskInstances;
    }
}
