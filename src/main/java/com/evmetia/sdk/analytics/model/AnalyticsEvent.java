package com.evmetia.sdk.analytics.model;

/**
 * An analytics event item held by the AnalyticsQueue
 *
 * @hide
 */
public class AnalyticsEvent {
}
