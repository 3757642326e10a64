/*
 * Runnable that forwards to the widget fragment's loaded-timeline handling; it is passed as a
 * load's success callback.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

class ShowTimelineTask implements Runnable {
    final TimelineWidgetFragment fragment;

    ShowTimelineTask(TimelineWidgetFragment frag) {
        fragment = frag;
    }

    @Override
    public void run() {
        fragment.onTimelineLoaded();
    }
}
