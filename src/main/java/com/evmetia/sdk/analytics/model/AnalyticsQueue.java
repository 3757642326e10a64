package com.evmetia.sdk.analytics.model;

import java.util.List;

/**
 * Collection based analytics queue
 *
 * @hide
 */
public class AnalyticsQueue {

    /**
     * Get all queued events
     *
     * @return list of event items
     */
    public List<AnalyticsEvent> getAll() {
        // Every method here is a no-op stub: getAll always returns null, so callers must
        // null-check before iterating, and add and remove store nothing.
        return null;
    }

    /**
     * Remove an event from the queue
     *
     * @param data event to remove
     */
    public void remove(AnalyticsEvent data) {

    }

    /**
     * Add an event to the queue
     *
     * @param data value to add
     */
    public void add(AnalyticsEvent data) {
    }
}
