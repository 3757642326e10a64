/*
 * Gson-mapped "ProgressList" of TaskProgress entries, with a lookup by task type.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TaskProgress;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskProgressListResponse {

    @SerializedName("ProgressList")
    private List<TaskProgress> progressList = new ArrayList<>();

    /**
     * Linear scan returning the first entry whose type is identical to the argument; when none
     * matches, a new TaskProgress for that type is returned but not added to the list, so repeated
     * misses give distinct objects.
     */
    public TaskProgress findProgress(Task2.TaskType type){
        for(int i = 0; i < progressList.size(); i++){
            if(progressList.get(i).getTaskType() == type){
                return progressList.get(i);
            }
        }
        return new TaskProgress(type);
    }

    public List<TaskProgress> getProgressList(){
        return progressList;
    }
}
