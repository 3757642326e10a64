package com.brivitra.patientengagement.todo.models;

/**
 * An item of the to-do list that can tell whether another item stands for the same task.
 */
public interface TaskIdentifiable {

    boolean matches(TaskIdentifiable compTask);
}
