package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ToDoChangesResponse {

    /**
     * No initializer here, so this stays null when the key is missing from the response.
     */
    @SerializedName("ToDoChanges")
    private List<ToDoChange> toDoChanges;

    public List<ToDoChange> getToDoChanges() {
        return toDoChanges;
    }
}
