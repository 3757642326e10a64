package com.brivitra.patientengagement.todo.cells;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.CellState;

/**
 * The cell that tells the patient the day's tasks are all done.
 */
class DayCompleteViewHolder extends BaseViewHolder<Object> {

    private final TextView text;

    DayCompleteViewHolder(View view) {
        super(view);
        text = view.findViewById(R.id.wp_todo_day_complete_text);
    }

    @Override
    public void bind(Object item, CellState state) {
        text.setText(R.string.wp_todo_day_complete);
    }
}
