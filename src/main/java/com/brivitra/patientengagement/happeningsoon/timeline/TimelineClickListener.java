/*
 * Click handler for one timeline item. It passes the item and the adapter's host to the adapter's
 * section source. Both are read from the adapter when the click happens.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.view.View;

import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;

class TimelineClickListener implements View.OnClickListener {
    final ItemDisplay event;
    final TimelineAdapter adapter;

    TimelineClickListener(TimelineAdapter adapter, ItemDisplay event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        adapter.delegate.attachHost(event, adapter.host);
    }
}
