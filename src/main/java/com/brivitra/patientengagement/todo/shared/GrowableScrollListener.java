package com.brivitra.patientengagement.todo.shared;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the visible range of a GrowableRecyclerView up to date and tells its GrowListener once the
 * last item scrolls into view, so more items can be added.
 */
class GrowableScrollListener extends RecyclerView.OnScrollListener {

    final GrowableRecyclerView owner;

    GrowableScrollListener(GrowableRecyclerView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        owner.totalCount = owner.layoutManager.getItemCount();
        owner.firstVisibleCount = owner.layoutManager.findFirstVisibleItemPosition();
        owner.lastVisibleCount = owner.layoutManager.findLastVisibleItemPosition();

        if (owner.canGrow && owner.listener != null && dy > 0 && owner.lastVisibleCount >= owner.totalCount - 1) {
            owner.canGrow = false;
            owner.growCount++;
            owner.listener.onGrowStart();
        }
    }
}
