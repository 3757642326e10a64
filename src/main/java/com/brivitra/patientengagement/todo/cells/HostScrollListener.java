package com.brivitra.patientengagement.todo.cells;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll event listener that lets the host fragment refresh once the scroll state is at rest.
 */
class HostScrollListener extends RecyclerView.OnScrollListener {
    final TaskSectionHolder host;

    HostScrollListener(TaskSectionHolder host) {
        this.host = host;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The host refreshes only at idle, using the scroll state it stores itself rather than
        // newState.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                host.refreshOnScroll(host.scrollState);
        }
    }
}
