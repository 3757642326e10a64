package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.todo.models.CellState;

/**
 * A row of a To Do list that leads from today's tasks to another section (the overdue or the
 * future tasks).
 */
public class LinkItem extends CellState.ListItemBase {

    public enum SectionMode {
        TODAY_TO_OVERDUE,
        TODAY_TO_FUTURE
    }

    private final SectionMode mode;
    private final int count;

    public LinkItem(SectionMode mode, int count) {
        this.mode = mode;
        this.count = count;
    }

    public SectionMode getMode() {
        return mode;
    }

    /**
     * The number of tasks in the section the link leads to.
     */
    public int getCount() {
        return count;
    }
}
