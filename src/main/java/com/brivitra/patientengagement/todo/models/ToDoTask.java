package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * A task that is answered with a questionnaire: besides the task itself it names the
 * questionnaire and, per questionnaire, the task it belongs to.
 */
public class ToDoTask extends Task2 {

    @SerializedName("QuestionnaireID")
    private String questionnaireId;
    @SerializedName("TaskIDs")
    private Map<String, String> taskIds = new HashMap<>();

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    /**
     * The task of each questionnaire, by questionnaire id.
     */
    public Map<String, String> getTaskIds() {
        return taskIds;
    }
}
