/*
 * Gson-mapped wrapper that reads the "Tasks" array as ScheduledItem entries, defaulting to an
 * empty list when the key is absent.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.ScheduledItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskListResponse {

    @SerializedName("Tasks")
    private List<ScheduledItem> tasks = new ArrayList<>();

    public List<ScheduledItem> getTasks() {
        return tasks;
    }
}
