package com.brivitra.patientengagement.todo.models;

/**
 * A row of the To Do list: tasks, appointments, headers and the counts summary.
 */
public interface ListItem {

    /**
     * Whether the other row stands for the same item. By default only the same object does.
     */
    default boolean isSameItem(ListItem other) {
        return this == other;
    }

    /**
     * Whether the other row is drawn by the same kind of cell.
     */
    default boolean isSameType(ListItem other) {
        return other != null && other.getClass() == getClass();
    }

    /**
     * Whether this item overlaps the other one in time.
     */
    default boolean conflictsWith(ListItem other) {
        return false;
    }
}
