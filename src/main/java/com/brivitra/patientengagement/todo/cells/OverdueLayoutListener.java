package com.brivitra.patientengagement.todo.cells;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Refreshes the overdue-task list once per arming: when the container's tag is LOG_TASK it
 * refreshes if the container is visible, then sets the tag to EMPTY.
 */
class OverdueLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final OverdueTaskFragment fragment;

    OverdueLayoutListener(OverdueTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.container.getTag() == TaskCell.LogState.LOG_TASK) {
            // Refresh only while the container is visible
            if (fragment.container.getVisibility() == View.VISIBLE) {
                fragment.refreshList();
            }
            // The tag is reset even when the container was hidden, so a hidden layout pass still
            // uses up the arming.
            fragment.container.setTag(TaskCell.LogState.EMPTY);
        }
    }
}
