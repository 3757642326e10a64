package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.todo.R;

/**
 * The row that stands for the future tasks folded under today's; tapping it opens them.
 */
public class FutureItem implements ListItem {

    private final int count;

    public FutureItem(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getText(Context context) {
        return context.getResources().getQuantityString(R.plurals.wp_todo_future_section, count, count);
    }
}
