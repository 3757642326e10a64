package com.brivitra.patientengagement.todo.shared;

import com.brivitra.patientengagement.todo.models.ToDoChange;

/**
 * Opens a change to the To Do list that the patient chose.
 */
public interface ToDoChangeActionListener {
    void onChangeSelected(ToDoChange toDoChange);
}
