package com.brivitra.patientengagement.todo.cells;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layout change event listener that triggers refreshing of cell data once a tagged content view
 * has been laid out.
 */
class LayoutRefreshListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The section we should notify about.
     */
    final TaskSectionHolder holder;

    LayoutRefreshListener(TaskSectionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        // The tag is compared by reference against the Tag constant, so only that exact constant
        // matches.
        if (holder.contentView.getTag() == TaskSectionHolder.Tag.LOG_TASK) {
            if (holder.contentView.getVisibility() == View.VISIBLE) {
                holder.refreshData();
            }
            // The tag is cleared even when the view is hidden, so each LOG_TASK tag triggers at
            // most one check.
            holder.contentView.setTag(TaskSectionHolder.Tag.EMPTY);
        }
    }
}
