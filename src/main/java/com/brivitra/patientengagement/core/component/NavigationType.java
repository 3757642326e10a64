package com.brivitra.patientengagement.core.component;

/**
 * How a component's fragment is shown by its host.
 */
public enum NavigationType {
    /**
     * Pushed on top of the current screen, with back navigation to it.
     */
    DRILLDOWN,
    /**
     * Replaces the current screen.
     */
    REPLACEMENT,
    /**
     * Starts a separate flow, e.g. in its own activity.
     */
    NEW_WORKFLOW,
    /**
     * Shown over the current screen as a popover.
     */
    INFORMATION_POPOVER,
    /**
     * Shown as a dialog.
     */
    ALERT
}
