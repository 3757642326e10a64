package com.brivitra.patientengagement.todo.models;

/**
 * The filters the patient set on the To Do list of the home page, sent with a request for the
 * filtered tasks.
 */
public class ToDoFilters {
}
