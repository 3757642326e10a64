/*
 * Refreshes the future-task fragment's list each time scrolling comes to rest, so the host gets
 * the tasks visible after the scroll; dragging and settling states are ignored.
 */
package com.brivitra.patientengagement.todo.cells;

import androidx.recyclerview.widget.RecyclerView;

class FutureTaskScrollListener extends RecyclerView.OnScrollListener {
    final FutureTaskFragment fragment;

    FutureTaskScrollListener(FutureTaskFragment fragment) {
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
