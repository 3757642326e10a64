package com.brivitra.patientengagement.todo.cells;

import android.view.View;

/**
 * Forwards clicks to the owning section holder.
 */
class CellClickListener implements View.OnClickListener {
    /**
     * The cell to dispatch the click event to.
     */
    final TaskSectionHolder cell;

    /**
     * The click is passed on with the view that was clicked.
     */
    CellClickListener(TaskSectionHolder cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View view) {
        cell.handleClick(view);
    }
}
