package com.brivitra.patientengagement.todo.cells;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll event listener that triggers refreshing of cell data once the scroll state is at rest.
 */
class ScrollRefreshListener extends RecyclerView.OnScrollListener {
    /**
     * The section we should notify about.
     */
    final TaskSectionHolder holder;

    ScrollRefreshListener(TaskSectionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state triggers a refresh, so each scroll gesture refreshes once, when it
        // settles, rather than on every frame.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                holder.refreshData();
        }
    }
}
