package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

/**
 * What the patient has just scheduled, requested or rescheduled from this visit, and how the
 * scheduling web page was opened.
 */
public class JustScheduledDetails {

    public enum ScheduleType { Unknown, Schedule, ApptRequest, Reschedule }

    public enum ScheduleWebViewMode { Unknown, Schedule, Reschedule, Request }

    private final Bundle values;

    JustScheduledDetails(Bundle values) {
        this.values = values;
    }

    public int getProviderCount() {
        return Appointment.integer(values, "ProviderCount");
    }

    public ScheduleType getScheduleType() {
        return Appointment.enumValue(values, "ScheduleType", ScheduleType.class, ScheduleType.Unknown);
    }

    public ScheduleWebViewMode getWebViewMode() {
        return Appointment.enumValue(values, "WebViewMode", ScheduleWebViewMode.class, ScheduleWebViewMode.Unknown);
    }

    public int getScheduledCount() {
        return Appointment.integer(values, "ScheduledCount");
    }

    public boolean isJustScheduled() {
        return Appointment.bool(values, "IsJustScheduled");
    }
}
