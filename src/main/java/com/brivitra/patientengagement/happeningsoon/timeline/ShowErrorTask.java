/*
 * Runnable that forwards to the widget fragment's load-failure handling; it is passed as a load's
 * failure callback.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

class ShowErrorTask implements Runnable {
    final TimelineWidgetFragment fragment;

    ShowErrorTask(TimelineWidgetFragment frag) {
        fragment = frag;
    }

    @Override
    public void run() {
        fragment.handleLoadFailure();
    }
}
