/*
 * Gson-mapped wrapper for the "Tasks" array of Task2 entries; the list starts empty, so a missing
 * key yields an empty list rather than null.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.Task2;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailsListResponse {

    @SerializedName("Tasks")
    private List<Task2> tasks = new ArrayList<>();

    public List<Task2> getTasks(){ return tasks; }
}
