package com.brivitra.patientengagement.todo.utilities;

import android.os.Parcel;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers shared by the To Do models: the device's time zone and dates in parcels.
 */
public class TaskTimeFormatter {

    /**
     * The device's current time zone.
     */
    public static TimeZoneInfo createTimeZoneInfo() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    /**
     * Writes a date as milliseconds, -1 for null, to be read back by readDate.
     */
    public static void writeDate(Parcel out, Date date) {
        out.writeLong(date != null ? date.getTime() : -1);
    }

    public static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }
}
