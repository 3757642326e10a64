package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;
import android.os.Parcel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.models.Appointment2;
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

    /**
     * When the patient is expected: the arrival time where the appointment shows only that, else
     * its start.
     */
    public static CharSequence getTimeText(Context context, Appointment2 appointment) {
        Date time = appointment.shouldShowArrivalTime() ? appointment.getArrivalDate() : appointment.getDateTime();
        return time != null ? DateUtil.getDateString(time, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES) : "";
    }

    /**
     * A time is labelled (start, arrival, join, or to be decided) unless it is a surgery's.
     */
    public static boolean shouldLabelTime(Appointment2 appointment) {
        return !appointment.isSurgery();
    }

    /**
     * Where the appointment is: its department.
     */
    public static String getDetailText(PatientContext patientContext, Appointment2 appointment) {
        return appointment.getPrimaryDepartmentName();
    }
}
