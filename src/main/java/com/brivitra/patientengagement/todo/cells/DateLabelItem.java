/*
 * Holds a date and a text label as a header row in the To-Do list, acting as its own ListItem
 * through toItem. It always reports itself as a header that is not a task, not overdue, not
 * editable, not selectable, not selected, and not the same item as any other.
 */
package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.ListItem;

import java.util.Date;

/**
 * ListItem class for the date headers in the To-Do
 */

public class DateLabelItem extends CellState.ListItemBase implements ListItem {

    private Date date;
    private String label;

    private DateLabelItem(Date date, String label) {
        this.date = date;
        this.label = label;
    }
    public static DateLabelItem create(Date date, String label) {
        return new DateLabelItem(date, label);
    }
    @Override
    public ListItem toItem(){
        // Returns itself, so one object serves as both the cell state and the list item.
        return this;
    }

    @Override
    public boolean isSameItem(ListItem other) {
        return false;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public int getSortIndex() {
        // The largest int as the sort index, so no other item can have a higher one.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isOverdue() {
        return false;
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isTask() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    public String getLabel() {
        return label;
    }

}
