package com.brivitra.patientengagement.todo.models;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone as the To Do screens show it: its id (for example "America/New_York"), the city and
 * region taken from that id, its names and offsets, and whether it is the selected or the device's
 * own zone. Zones sort by raw offset, then by city.
 */
public class TimeZoneInfo implements Comparable<TimeZoneInfo> {

    private final String zoneId;
    private final TimeZone timeZone;
    private boolean selected;
    private boolean deviceDefault;

    public TimeZoneInfo(String zoneId) {
        this.zoneId = zoneId;
        this.timeZone = TimeZone.getTimeZone(zoneId);
    }

    public String getZoneId() {
        return zoneId;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getStandardName() {
        return timeZone.getDisplayName(false, TimeZone.LONG, Locale.getDefault());
    }

    public String getDisplayName() {
        return getStandardName();
    }

    /**
     * The last part of the id, for example "New York" for "America/New_York".
     */
    public String getCityName() {
        int index = zoneId.lastIndexOf('/');
        return (index >= 0 ? zoneId.substring(index + 1) : zoneId).replace('_', ' ');
    }

    /**
     * The first part of the id, for example "America" for "America/New_York".
     */
    public String getRegionName() {
        int index = zoneId.indexOf('/');
        return (index >= 0 ? zoneId.substring(0, index) : "").replace('_', ' ');
    }

    public int getRawOffset() {
        return timeZone.getRawOffset();
    }

    /**
     * The offset from UTC now, daylight saving time included.
     */
    public int getOffset() {
        return timeZone.getOffset(System.currentTimeMillis());
    }

    /**
     * The current offset as text, for example "GMT-05:00".
     */
    public String getOffsetText() {
        int minutes = getOffset() / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDeviceDefault() {
        return deviceDefault;
    }

    public void setDeviceDefault(boolean deviceDefault) {
        this.deviceDefault = deviceDefault;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TimeZoneInfo && zoneId.equals(((TimeZoneInfo) other).zoneId);
    }

    @Override
    public int hashCode() {
        return zoneId.hashCode();
    }

    @Override
    public int compareTo(@NonNull TimeZoneInfo other) {
        int result = Integer.compare(getRawOffset(), other.getRawOffset());
        return result != 0 ? result : getCityName().compareTo(other.getCityName());
    }
}
