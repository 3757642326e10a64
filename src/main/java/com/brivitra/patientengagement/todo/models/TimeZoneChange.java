package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's time zone settings for To Do notifications (the notification and server time zone
 * titles and whether to alert when the device zone differs), the patient's earlier zones, and the
 * device zone added to the request.
 */
public class TimeZoneChange {

    @SerializedName("NotificationTimeZoneTitle")
    private String timeZoneTitle = "";

    @SerializedName("ServerTimeZoneTitle")
    private String serverTimeZoneTitle = "";

    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean alertWhenTimeZoneDiffers;

    @SerializedName("PreviousTimeZones")
    private List<String> previousZones;

    private transient TimeZoneInfo newTimeZone;

    public TimeZoneChange() {
    }

    public TimeZoneChange(String timeZoneTitle, String serverTimeZoneTitle, boolean alertWhenTimeZoneDiffers) {
        this.timeZoneTitle = timeZoneTitle;
        this.serverTimeZoneTitle = serverTimeZoneTitle;
        this.alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    public String getTimeZoneTitle() {
        return timeZoneTitle;
    }

    public void setTimeZoneTitle(String timeZoneTitle) {
        this.timeZoneTitle = timeZoneTitle;
    }

    public boolean isAlertWhenTimeZoneDiffers() {
        return alertWhenTimeZoneDiffers;
    }

    public void setAlertWhenTimeZoneDiffers(boolean alertWhenTimeZoneDiffers) {
        this.alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    /**
     * Records the device's time zone, the zone the patient is in now.
     */
    public void addTimeZone(TimeZoneInfo timeZone) {
        this.newTimeZone = timeZone;
    }

    public TimeZoneInfo getNewTimeZone() {
        return newTimeZone;
    }

    /**
     * The zone ids the patient's times were set in: the ones the server lists, otherwise the
     * notification and server time zones.
     */
    public List<String> getPreviousZones() {
        if (previousZones != null && !previousZones.isEmpty()) {
            return previousZones;
        }
        List<String> zones = new ArrayList<>();
        if (timeZoneTitle != null && !timeZoneTitle.isEmpty()) {
            zones.add(timeZoneTitle);
        }
        if (serverTimeZoneTitle != null && !serverTimeZoneTitle.isEmpty() && !zones.contains(serverTimeZoneTitle)) {
            zones.add(serverTimeZoneTitle);
        }
        return zones;
    }

    /**
     * True when the patient wants to hear about a different device zone and that zone is known.
     */
    public boolean isOffsetChanged() {
        return alertWhenTimeZoneDiffers && newTimeZone != null;
    }
}
