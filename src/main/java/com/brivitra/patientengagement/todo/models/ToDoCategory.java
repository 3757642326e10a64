package com.brivitra.patientengagement.todo.models;

/**
 * The kinds of To Do items the server can be asked for; the request sends the integer values.
 */
public enum ToDoCategory {
    APPOINTMENT(1),
    HEALTHADVISORY(2),
    UPCOMINGORDERS(3),
    TASKS(4);

    private final int integerValue;

    ToDoCategory(int integerValue) {
        this.integerValue = integerValue;
    }

    public int getIntegerValue() {
        return integerValue;
    }
}
