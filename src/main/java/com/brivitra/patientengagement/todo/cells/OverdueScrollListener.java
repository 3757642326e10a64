package com.brivitra.patientengagement.todo.cells;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Refreshes the overdue-task fragment's list each time scrolling comes to rest, so the host gets
 * the tasks visible after the scroll; dragging and settling states are ignored.
 */
class OverdueScrollListener extends RecyclerView.OnScrollListener {
    final OverdueTaskFragment fragment;

    OverdueScrollListener(OverdueTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                fragment.refreshList();
                break;
        }
    }
}
